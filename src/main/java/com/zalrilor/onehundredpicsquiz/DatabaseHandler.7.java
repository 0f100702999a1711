package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DatabaseHandler extends SQLiteOpenHelper {

    private static String TAG = "DatabaseHandler";
    private Key key;
    private Cipher encipher;
    private Cipher decipher;

    SQLiteDatabase dbWritable = null;

    public Boolean importPack(File inputFile, Context context, int packId, int playerId, Boolean packDownload, File packsFolderInternal, Boolean packsEncrypted, Boolean newPlayerPack) {
        Crashlytics.log(Log.INFO,TAG, "ImportPack | PackID: " + packId);

        Boolean packSuccess = true;

        // packSuccess starts true, so the pack is always re-imported
        if (!validatePack(packId,1) || packSuccess) {

            File outdir = new File(packsFolderInternal, String.valueOf(packId));

            if (outdir.exists()) {
                deleteRecursive(outdir);
            }

            outdir = new File(context.getExternalFilesDir(null),"packs");
            outdir = new File(outdir,String.valueOf(packId));

            if (outdir.exists()) {
                deleteRecursive(outdir);
            }

            outdir = new File(packsFolderInternal, String.valueOf(packId));
            outdir.mkdir();

            InputStream is;
            ZipInputStream zis;
            try {
                Crashlytics.log(Log.INFO,TAG, "ImportPack | Start Unzip");
                is                       = new BufferedInputStream(new FileInputStream(inputFile));
                zis                      = new ZipInputStream(is);
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;

                while ((ze = zis.getNextEntry()) != null) {

                    Log.d(TAG,"importPack | Unzip file: " + ze.getName());

                    String[] fname = ze.getName().split("\\.");

                    if (fname.length > 0) {

                        if (!isInsideFolder(outdir, new File(outdir, ze.getName()))) {
                            Log.d(TAG,"importPack | Skip entry outside pack folder: " + ze.getName());
                            continue;
                        }

                        if (packsEncrypted && !ze.getName().equals("droidpack.xml") && !ze.getName().equals("pack.xml") && !ze.getName().equals("pack.json")) {

                            File fout = new File(outdir, ze.getName());
                            FileOutputStream fOutput = new FileOutputStream(fout, false);

                            CipherOutputStream cout = new CipherOutputStream(fOutput, encipher);

                            try {
                                int read = 0;
                                byte[] bytesIn = new byte[1024];

                                while ((read = zis.read(bytesIn)) != -1) {
                                    cout.write(bytesIn, 0, read);
                                }
                                cout.close();
                            } catch(Exception ex) {
                                // a failed write keeps what was written so far
                            } finally {
                                fOutput.flush();
                                fOutput.close();
                            }

                        } else {

                            File fout = new File(outdir, ze.getName());
                            FileOutputStream fOutput = new FileOutputStream(fout, false);

                            while ((count = zis.read(buffer, 0, 1024)) != -1) {
                                fOutput.write(buffer, 0, count);
                            }

                            fOutput.close();

                        }
                    }
                }
                zis.close();
                Crashlytics.log(Log.INFO,TAG, "ImportPack | End Unzip");
            }
            catch (Exception e) {
                Log.d(TAG,"importPack | Unzip Exception: " + e.getMessage());
            }

            File configFile = new File(outdir,"droidpack.xml");

            try {

                removeQuizPackPack(packId);

                ArrayList<QuizPack> quizPacks = new ArrayList<QuizPack>();
                ArrayList<QuizPackQuestion> quizPackQuestions = new ArrayList<QuizPackQuestion>();
                ArrayList<QuizPackQuestionWord> quizPackQuestionWords = new ArrayList<QuizPackQuestionWord>();

                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                try {
                    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // not supported by every parser
                }
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                FileInputStream fis = new FileInputStream(configFile);

                Document doc = docBuilder.parse(fis);
                doc.getDocumentElement().normalize();

                //Start Pack Definition

                Element pack = (Element) doc.getElementsByTagName("Pack").item(0);

                Node languages = doc.getElementsByTagName("Languages").item(0);
                NodeList lanuageList = languages.getChildNodes();

                Crashlytics.log(Log.INFO,TAG, "ImportPack | Start Pack Def Import");
                for(int i = 0; i < lanuageList.getLength(); i++){

                    Node language = lanuageList.item(i);

                    if (language.getNodeName() != "#text") {

                        String langId = language.getNodeName();

                        Element currentLanguage = (Element) language;
                        Element name = (Element) currentLanguage.getElementsByTagName("Name").item(0);
                        Element title = (Element) currentLanguage.getElementsByTagName("Title").item(0);
                        Element navTitle = (Element) currentLanguage.getElementsByTagName("NavTitle").item(0);

                        QuizPack quizPack = new QuizPack();
                        quizPack.setId(packId);
                        quizPack.setLangId(langId);
                        quizPack.setName(name.getTextContent());
                        quizPack.setTitle(title.getTextContent());
                        quizPack.setNavTitle(navTitle.getTextContent());

                        quizPacks.add(quizPack);

                    }

                }

                addQuizPacks(quizPacks);
                Crashlytics.log(Log.INFO,TAG, "ImportPack | End Pack Def Import");
                //End Pack Definition

                //Start Question Definition
                Crashlytics.log(Log.INFO,TAG, "ImportPack | Start Question Import");
                NodeList nList = doc.getElementsByTagName("Question");

                for (int i = 0; i < nList.getLength(); i++) {
                    Node question = nList.item(i);
                    Element currentQuestion = (Element) question;

                    Element id = (Element) currentQuestion.getElementsByTagName("Id").item(0);
                    Element level = (Element) currentQuestion.getElementsByTagName("Level").item(0);
                    Element imageFile = (Element) currentQuestion.getElementsByTagName("Image").item(0);
                    Element word = (Element) currentQuestion.getElementsByTagName("Word").item(0);
                    Element columns = (Element) currentQuestion.getElementsByTagName("Columns").item(0);
                    Element rows = (Element) currentQuestion.getElementsByTagName("Rows").item(0);
                    Element prodLink = (Element) currentQuestion.getElementsByTagName("Link").item(0);

                    Log.d(TAG,"Import Pack Question: " + word.getTextContent() + " [" + imageFile.getTextContent() + " ]");

                    int wordId = Integer.parseInt(id.getTextContent());

                    QuizPackQuestion quizPackQuestion = new QuizPackQuestion();
                    quizPackQuestion.setWordId(wordId);
                    quizPackQuestion.setPackId(packId);
                    quizPackQuestion.setLevel(Integer.parseInt(level.getTextContent()));
                    quizPackQuestion.setImageFile(imageFile.getTextContent());
                    quizPackQuestion.setWord(word.getTextContent());
                    quizPackQuestion.setColumns(Integer.parseInt(columns.getTextContent()));
                    quizPackQuestion.setRows(Integer.parseInt(rows.getTextContent()));
                    quizPackQuestion.setAnswered(0);

                    if (prodLink != null) {
                        quizPackQuestion.setProductLink(prodLink.getTextContent());
                    }
                    else
                    {
                        quizPackQuestion.setProductLink("");
                    }

                    quizPackQuestions.add(quizPackQuestion);

                    NodeList questionContentList = question.getChildNodes();

                    for(int q = 0; q < questionContentList.getLength(); q++){

                        Node questionContent = questionContentList.item(q);

                        if (questionContent.getNodeName() != "#text") {

                            String[] questionField = questionContent.getNodeName().split("\\-");

                            if (questionField.length > 1) {

                                String langId = questionField[1];

                                if (questionField.length == 3) {
                                    langId = questionField[1] + "-" + questionField[2];
                                }

                                String keyword = ((Element) questionContent).getTextContent();

                                Log.d(TAG,"ImportPack | LangID: " + langId + " / Word: " + keyword);

                                QuizPackQuestionWord quizPackQuestionWord = new QuizPackQuestionWord();
                                quizPackQuestionWord.setWordId(wordId);
                                quizPackQuestionWord.setPackId(packId);
                                quizPackQuestionWord.setLanguageId(langId);
                                quizPackQuestionWord.setWord(keyword);

                                quizPackQuestionWords.add(quizPackQuestionWord);

                            }

                        }

                    }

                }

                addQuizPackQuestions(quizPackQuestions);
                addQuizPackQuestionWords(quizPackQuestionWords);
                Crashlytics.log(Log.INFO,TAG, "ImportPack | End Question Import");
                //End Question Definition

                //Clean up temp files
                configFile.delete();
                new File(outdir,"pack.xml").delete();

                if (newPlayerPack) {

                    PlayerPack playerPack = new PlayerPack();
                    playerPack.PlayerId = playerId;
                    playerPack.PackId = packId;
                    playerPack.Level = 1;
                    playerPack.SubLevel = 0;
                    playerPack.PreviousLevel = 1;
                    playerPack.setLastWordId(0);
                    playerPack.setLastPlayTimestamp(System.currentTimeMillis() / 1000);
                    addPlayerPack(playerPack);

                }

            } catch (Exception ex) {

                Crashlytics.log(Log.INFO,TAG, "ImportPack | Parsing Excpetion = " +ex);

                packSuccess = false;

            }

        } else {

            Crashlytics.log(Log.INFO,TAG, "ImportPack | Pack Available");

            PlayerPack playerPack = getPlayerPack(playerId, packId);

            if (playerPack.getPlayerId() == 0 && newPlayerPack) {
                Crashlytics.log(Log.INFO,TAG, "ImportPack | No Player Pack Record... will create one!");
                playerPack.PlayerId = playerId;
                playerPack.PackId = packId;
                playerPack.Level = 1;
                playerPack.SubLevel = 0;
                playerPack.PreviousLevel = 1;
                playerPack.setLastWordId(0);
                addPlayerPack(playerPack);
            }

        }

        return packSuccess;

    }

    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private String readTextFile(InputStream inputStream) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;

        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }

        return outputStream.toString();

    }

    public void makeMeRequest(final Player player, final Activity activity) {

        Crashlytics.log(Log.INFO,TAG, "makeMeRequest");

            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject json, GraphResponse response) {
                            if (json != null) {

                                Log.d(TAG,"makeMeRequest | FB Name: " + json.optString("name") + " (" + json.optString("id") + ")");

                                //Store Facebook profile data on the player
                                player.setFid(json.optString("id"));
                                player.setName(json.optString("name"));
                                player.setFirstName(json.optString("first_name"));
                                player.setLastName(json.optString("last_name"));

                                updatePlayer(player);

                                //Download the profile picture

                                String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };

                                AsyncHttpClient client = new AsyncHttpClient();
                                client.get("https://graph.facebook.com/" + player.getFid() + "/picture", new BinaryHttpResponseHandler(allowedContentTypes) {
                                    @Override

                                    public void onSuccess(int statusCode, Header[] headers, byte[] imageData) {

                                        Log.d(TAG,"makeMeRequest | Downloaded profile image");

                                        try
                                        {
                                            //Save new profile image
                                            File imagePath = App.getContext().getDir("images", Context.MODE_PRIVATE);

                                            File imageFile = new File(imagePath,player.getFid() + ".png");

                                            FileOutputStream fos = null;

                                            fos = new FileOutputStream(imageFile);

                                            fos.write(imageData);
                                            fos.close();

                                            Log.d(TAG,"makeMeRequest | Profile Pic Path | " + imageFile.getPath());

                                        }
                                        catch (IOException e) {

                                            Log.d(TAG,"makeMeRequest | Profile Pic IOException | " + e.getMessage());

                                        }

                                        Intent intent = new Intent("fb-login-complete");
                                        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);


                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] imageData, Throwable error) {

                                        Log.d(TAG,"makeMeRequest | Failure | Status Code: " + statusCode);
                                    }
                                });

                                BackendHandler.getInstance().updateFacebookUserData();
                                BackendHandler.getInstance().refreshMyPacks(player, activity);

                            }
                            else {
                                response.getError();

                            }

                        }

                    });

        request.executeAsync();

    }

    private File createFileFromInputStream(InputStream inputStream) {
        Crashlytics.log(Log.INFO,TAG, "createFileFromInputStream");
        try{
            File f = File.createTempFile("bundle", "zip", App.getContext().getCacheDir());
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            while((length=inputStream.read(buffer)) > 0) {
                outputStream.write(buffer,0,length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        }catch (IOException e) {
            //Logging exception
            System.out.println(e);
        }

        return null;
    }

    Boolean validatePackDownload(int playerId, int packId) {

        Crashlytics.log(Log.INFO,TAG, "validatePackDownload");

        Boolean packIsValid = true;

        try
        {
            Cursor cursor = dbWritable.query("quizpacks", new String[] { "id" }, "id=?", new String[] {String.valueOf(packId)}, null, null,null, null);

            if (cursor != null) {

                if (cursor.getCount() == 0) {
                    packIsValid = false;
                }
                else
                {
                    Log.d(TAG,"validatePackDownload | Pack in quiz pack table");
                }

            }

            cursor = dbWritable.query("playerpacks", new String[] { "packid" }, "packid=? AND playerid=?", new String[] {String.valueOf(packId),String.valueOf(playerId)}, null, null,null, null);

            if (cursor != null) {

                if (cursor.getCount() == 0) {
                    packIsValid = false;
                }
                else
                {
                    Log.d(TAG,"validatePackDownload | Pack in player pack table");
                }

            }

        }
        catch (Throwable t)
        {

        }

        return packIsValid;

    }

    Boolean validatePack(int value, int level) {

        Crashlytics.log(Log.INFO,TAG, "validatePack | PackID: " + value + " | Level: " + level);

        Boolean packAvailable = true;

        Cursor cursor = null;

        Boolean useExtStorage = true;
        File dir = new File(App.getContext().getExternalFilesDir(null),"packs");
        dir = new File(dir, Integer.toString(value));

        if (!dir.exists())
        {
            dir = App.getContext().getDir("packs", Context.MODE_PRIVATE);
            dir = new File(dir,Integer.toString(value));
            useExtStorage = false;
            Log.d(TAG,"validatePack | Internal Storage ");
        }
        else
        {
            Log.d(TAG,"validatePack | External Storage ");
        }

        try
        {

            cursor = dbWritable.query("quizpackquestions", new String[] { "imagefile" }, "packid=? AND level>=?", new String[] {String.valueOf(value),String.valueOf(level)}, null, null,null, null);

            if (cursor != null) {

                Log.d(TAG,"validatePack | Word Count: " + cursor.getCount());

                if (cursor.getCount() == 0) {
                    packAvailable = false;
                }

                if (cursor.moveToFirst()) {
                    do {

                        File file = new File(dir,cursor.getString(0));
                        if (!file.exists()) {

                            packAvailable = false;

                        }

                    } while (cursor.moveToNext());

                    File file = new File(dir,"pack@2x.png");
                    if (!file.exists()) {

                        packAvailable = false;

                    }

                    file = new File(dir,"packboard@2x.jpg");
                    if (!file.exists()) {

                        packAvailable = false;

                    }

                    Crashlytics.log(Log.INFO,TAG, "validatePack | Pack is valid: " + packAvailable);

                }

            }
        }
        catch (Throwable t)
        {
            Crashlytics.log(Log.INFO,TAG, "validatePack | Error: " + t.getLocalizedMessage());
        }
        finally
        {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packAvailable;

    }

    void removeUsedImagesFromPack(int value, int level) {

        Crashlytics.log(Log.INFO,TAG, "removeUsedImagesFromPack | PackID: " + value + " | Level: " + level);

        Cursor cursor = null;

        Boolean useExtStorage = true;
        File dir = new File(App.getContext().getExternalFilesDir(null),"packs");
        dir = new File(dir, Integer.toString(value));

        if (!dir.exists())
        {
            dir = App.getContext().getDir("packs", Context.MODE_PRIVATE);
            dir = new File(dir,Integer.toString(value));
            useExtStorage = false;
            Log.d(TAG,"removeUsedImagesFromPack | Internal Storage ");
        }
        else
        {
            Log.d(TAG,"removeUsedImagesFromPack | External Storage ");
        }

        try
        {

            cursor = dbWritable.query("quizpackquestions", new String[] { "imagefile" }, "packid=? AND level<?", new String[] {String.valueOf(value),String.valueOf(level)}, null, null,null, null);

            if (cursor != null) {

                Log.d(TAG,"removeUsedImagesFromPack | Unneeded Word Count: " + cursor.getCount());

                if (cursor.moveToFirst()) {
                    do {

                        File file = new File(dir,cursor.getString(0));
                        if (file.exists()) {

                            Log.d(TAG,"removeUsedImagesFromPack | Delete: " + cursor.getString(0));
                            file.delete();

                        }

                    } while (cursor.moveToNext());
                }

            }
        }
        catch (Throwable t)
        {
            Crashlytics.log(Log.INFO,TAG, "removeUsedImagesFromPack | Error: " + t.getLocalizedMessage());
        }
        finally
        {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    private void loadKey() {

        File keyFile = new File(App.getContext().getFilesDir().getAbsolutePath() + "/pics.dat");

        if (!keyFile.exists()) {

            Log.d(TAG,"loadKey | Key does not exist");

            KeyGenerator keyGen = null;
            try
            {
                keyGen = KeyGenerator.getInstance("AES");
            }
            catch(Exception ex)
            {
                Log.d(TAG,ex.getMessage());
            }
            SecretKey sk = keyGen.generateKey();

            Log.d(TAG,"loadKey | Key generated");

            key = sk;

            try
            {
                FileOutputStream fos = App.getContext().openFileOutput("pics.dat", Context.MODE_PRIVATE);

                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(sk);
                oos.close();
                fos.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

        }
        else
        {

            Log.d(TAG,"loadKey | Key already exists");

            try
            {
                FileInputStream fis = App.getContext().openFileInput("pics.dat");
                ObjectInputStream ois = new ObjectInputStream(fis);
                try
                {
                    key = (Key) ois.readObject();
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
                ois.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            Log.d(TAG,"loadKey | Key loaded: " + (key != null));

        }

        try
        {
            encipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }

        try
        {
            encipher.init(Cipher.ENCRYPT_MODE, key);
            decipher.init(Cipher.DECRYPT_MODE, key);
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }

    }

    public ArrayList<APack> getRecommendedPacks(int packId, List<String> myPacks, String additionalPacks) {

        Crashlytics.log(Log.INFO,TAG, "getRecommendedPacks");

        ArrayList<APack> recPacks = new ArrayList<APack>();

        Pack pack = getPack(packId);

        String recommendations = additionalPacks + pack.getRecommendations();

        Crashlytics.log(Log.DEBUG,TAG, "getRecommendedPacks | PackID: " + packId + " | Recommendations: " + recommendations);

        String[] rec = recommendations.split(",");

        Cursor cursor = null;

        try {

            // one bound argument per recommended pack id
            StringBuilder placeholders = new StringBuilder();
            for (int r = 0; r < rec.length; r++) {
                placeholders.append(r == 0 ? "?" : ",?");
            }

            String query = "SELECT id, name, title, navtitle, category_id, categoryname, purchasetype, coins, pgroup, highlight, iapprice, iapproductidentifier, keywords, priority, publish, publishv2, visible, version FROM packs WHERE id IN (" + placeholders + ") ORDER BY id";
            cursor = dbWritable.rawQuery(query, rec);

            HashMap<Integer, APack> packRec = new HashMap();

            if (cursor.moveToFirst()) {
                do {

                    int rpId = Integer.parseInt(cursor.getString(0));
                    String rpTitle = cursor.getString(2);
                    int rpPurchaseType = cursor.getInt(6);
                    int rpCoins = cursor.getInt(7);
                    APack ap = new APack(rpId, rpTitle, rpPurchaseType, rpCoins, 1, 0, false, false, true, false, "");

                    Log.d(TAG,"getRecommendedPacks | RecPack | PackID: " + rpId + " | Title: " + rpPurchaseType);

                    packRec.put(rpId,ap);

                } while (cursor.moveToNext());

            }

            for (String r : rec) {

                Log.d(TAG,"getRecommendedPacks | RecPack | ID: " + r);

                if (!myPacks.contains(r)) {

                    Log.d(TAG,"getRecommendedPacks | RecPack | ID: " + r + " [Not owned]");

                    APack ap = packRec.get(Integer.parseInt(r));

                    if (ap != null) {

                        Crashlytics.log(Log.DEBUG,TAG, "getRecommendedPacks | Add RecPack | ID: " + r + " [Not owned]");

                        recPacks.add(ap);

                    }

                }

            }

        }
        catch (Throwable t)
        {

            Crashlytics.logException(t);

        }
        finally
        {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return recPacks;

    }

}
