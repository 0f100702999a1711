package com.zalrilor.onehundredpicsquiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SQLite helper for quiz packs, pack questions and word-search puzzles. Every query runs on
 * dbWritable, so it must be open before any method here is called.
 */
public final class DatabaseHandler extends SQLiteOpenHelper {

    //region *Fields
    private static String TAG = "DatabaseHandler";
    private Cipher encipher;
    SQLiteDatabase dbWritable;
    //endregion

    //region *Methods
    //region **Transactions
    //region ***getFreePacks
    public String getFreePacks(String gdkey, String ggkey) {
        String output = "";
        Cursor cursor = null;
        Crashlytics.log(Log.INFO, TAG, "getFreePacks");
        try {
            cursor = dbWritable.rawQuery(
                    "SELECT " +
                            "id, " +
                            "name, " +
                            "title, " +
                            "navtitle, " +
                            "category_id, " +
                            "categoryname, " +
                            "purchasetype, " +
                            "coins, " +
                            "pgroup, " +
                            "highlight, " +
                            "iapprice, " +
                            "iapproductidentifier, " +
                            "keywords, " +
                            "priority, " +
                            "publish, " +
                            "publishv2, " +
                            "visible, " +
                            "version " +
                            "FROM " +
                            "packs " +
                            "WHERE " +
                            "publishv2=1 " +
                            "AND visible=1 " +
                            "AND purchasetype=0 " +
                            "AND category_id>0 " +
                            "AND priority>0 " +
                            "ORDER BY " +
                            "category_id," +
                            "priority",
                    null);
            // Rows come ordered by category and then priority, so the id list keeps that order.
            if (cursor.moveToFirst()) {
                do {
                    // Each id is followed by a comma, so ids 3 and 7 give "3,7,". No matching
                    // packs gives "".
                    output = output + cursor.getString(0) + ",";
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
            // On error, the ids collected so far are returned.
            return output;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.d(TAG, "getFreePacks | IDs: " + output);
        return output;
    }
    //endregion

    //region ***getQuizPackQuestionsForPack
    public List<QuizPackQuestion> getQuizPackQuestionsForPack(int packid) {
        Crashlytics.log(Log.INFO, TAG, "getQuizPackQuestionsForPack");
        List<QuizPackQuestion> questions = new ArrayList<>();
        QuizPackQuestion question;
        Cursor cursor = null;
        try {
            cursor = dbWritable.query(
                    "quizpackquestions",
                    new String[]{
                            "wordid",
                            "packid",
                            "level",
                            "imagefile",
                            "word",
                            "columns",
                            "rows",
                            "productlink"
                    },
                    "packid=?",
                    new String[]{String.valueOf(packid)},
                    null,
                    null,
                    "level",
                    null);
            // Questions are returned sorted by level. No matches or an error gives an empty list,
            // never null.
            if (cursor.moveToFirst()) {
                do {
                    question = new QuizPackQuestion();
                    question.WordId = cursor.getInt(0);
                    question.PackId = cursor.getInt(1);
                    question.Level = cursor.getInt(2);
                    question.ImageFile = cursor.getString(3);
                    question.Word = cursor.getString(4);
                    question.Columns = cursor.getInt(5);
                    question.Rows = cursor.getInt(6);
                    question.ProductLink = cursor.getString(7);

                    questions.add(question);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return questions;
    }
    //endregion

    //region ***importWSPack
    public Boolean importWSPack(File zipfile, Context context, int packid, int playerid, Boolean cancel, File packsdir, Boolean encrypt, Boolean buyPack, Map<String, Object> puzzle) {
        Crashlytics.log(Log.INFO, TAG, "importWSPack | PackID: " + packid);
        // The split drops spaces around commas, so "3, 5 ,8" gives ["3","5","8"]. A missing key
        // makes the cast value null and throws here, before any file is touched.
        List<String> level1 = Arrays.asList(((String) puzzle.get("puzzle1wordids")).split("\\s*,\\s*"));
        List<String> level2 = Arrays.asList(((String) puzzle.get("puzzle2wordids")).split("\\s*,\\s*"));
        List<String> level3 = Arrays.asList(((String) puzzle.get("puzzle3wordids")).split("\\s*,\\s*"));
        List<String> level4 = Arrays.asList(((String) puzzle.get("puzzle4wordids")).split("\\s*,\\s*"));
        List<String> level5 = Arrays.asList(((String) puzzle.get("puzzle5wordids")).split("\\s*,\\s*"));
        Boolean result = true;
        // An existing pack that validates is not unpacked again. Only the player's pack row is
        // created, and only when buying and no row exists yet.
        if (validatePack(packid, 1) && !cancel) {
            Crashlytics.log(Log.INFO, TAG, "importWSPack | Pack Available");
            PlayerPack playerpack = getPlayerPack(playerid, packid);
            if (playerpack.getPlayerId() == 0 && buyPack) {
                Crashlytics.log(Log.INFO, TAG, "importWSPack | No Player Pack Record... will create one!");
                playerpack.PlayerId = playerid;
                playerpack.PackId = packid;
                playerpack.Level = 1;
                playerpack.SubLevel = 0;
                playerpack.PreviousLevel = 1;
                playerpack.setLastWordId(0);
                addPlayerPack(playerpack);
            }
        } else {
            // Both the current and the older external pack folders are cleared so no stale files
            // from an earlier download survive next to the new ones.
            File newpack = new File(packsdir, String.valueOf(packid));
            if (newpack.exists()) {
                deleteRecursive(newpack);
            }

            // Also need to delete the old files.
            File extendedir = context.getExternalFilesDir(null);
            File oldpackdir = new File(extendedir, "packs");
            File oldfile = new File(oldpackdir, String.valueOf(packid));
            if (oldfile.exists()) {
                deleteRecursive(oldfile);
            }
            newpack.mkdir();

            // Start Unzip
            try {
                Crashlytics.log(Log.INFO, TAG, "importWSPack | Start Unzip");
                // Plain entries are copied in 1024-byte chunks until the current entry is
                // exhausted.
                int BUFFER = 1024;
                byte data[] = new byte[BUFFER];
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(zipfile));
                ZipInputStream zis = new ZipInputStream(is);
                ZipEntry entry;
                int count;
                while ((entry = zis.getNextEntry()) != null) {
                    Log.d(TAG, "importWSPack | Unzip file: " + entry.getName());
                    if (entry.getName().split("\\.").length > 0) {
                        // Canonical paths resolve ".." and links, so an entry such as "../x.png"
                        // is skipped rather than written outside the pack folder.
                        if (!isInsideDirectory(newpack, new File(newpack, entry.getName()))) {
                            Log.d(TAG, "importWSPack | Skipping entry outside pack directory: " + entry.getName());
                            continue;
                        }
                        // Write the files to the disk
                        if (encrypt && !entry.getName().equals("droidpack.xml") && !entry.getName().equals("pack.xml") && !entry.getName().equals("pack.json")) {
                            File file = new File(newpack, entry.getName());
                            FileOutputStream fos = new FileOutputStream(file, false);
                            CipherOutputStream cos = new CipherOutputStream(fos, encipher);
                            try {
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = zis.read(buffer)) != -1) {
                                    cos.write(buffer, 0, bytesRead);
                                }
                                // Closing the cipher stream writes the final cipher block. It must
                                // happen before the file stream is closed.
                                cos.close();
                                fos.flush();
                            } catch (Exception e) {
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } else {
                            // Write the files to the disk
                            File file = new File(newpack, entry.getName());
                            FileOutputStream fos = new FileOutputStream(file, false);
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                fos.write(data, 0, count);
                            }
                            fos.close();
                        }
                    }
                }
                zis.close();
                Crashlytics.log(Log.INFO, TAG, "importWSPack | End Unzip");
            } catch (Exception e) {
                // Unzip failures are only logged. If droidpack.xml was not written, parsing below
                // throws and the method returns false.
                Log.d(TAG, "importWSPack | Unzip Exception: " + e.getMessage());
            }
            // End Unzip

            File xmlfile = new File(newpack, "droidpack.xml");
            try {
                // Need to delete all the old questions.
                removeQuizPackPack(packid);
                QuizPack pack;
                QuizPackQuestion pq;
                ArrayList<QuizPack> lpacks = new ArrayList<>();
                ArrayList<QuizPackQuestion> lquestions = new ArrayList<>();
                ArrayList<QuizPackQuestionWord> lwords = new ArrayList<>();
                DocumentBuilderFactory dbf;
                DocumentBuilder db;
                Document doc;
                dbf = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities in the pack XML
                try {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    Log.d(TAG, "importWSPack | Parser feature not supported: " + e.getMessage());
                }
                dbf.setExpandEntityReferences(false);
                db = dbf.newDocumentBuilder();
                doc = db.parse(new FileInputStream(xmlfile));
                // Normalizing merges adjacent text nodes, so getTextContent returns each value in
                // one piece.
                doc.getDocumentElement().normalize();

                // Pack Import
                Element plist = (Element) doc.getElementsByTagName("Pack").item(0);
                Node clist = doc.getElementsByTagName("Languages").item(0);
                NodeList langlist = clist.getChildNodes();
                Node ele;
                String langid;
                Element lobj, n, t, t2;
                Crashlytics.log(Log.INFO, "DatabaseHandler-ImportPack", "Start Pack Def Import");
                for (int loop = 0; loop < langlist.getLength(); loop++) {
                    ele = langlist.item(loop);
                    // Whitespace between language elements shows up as "#text" nodes. Each
                    // remaining child's element name is used as the language id.
                    if (ele.getNodeName() != "#text") {
                        langid = ele.getNodeName();
                        lobj = (Element) ele;
                        n = (Element) lobj.getElementsByTagName("Name").item(0);
                        t = (Element) lobj.getElementsByTagName("Title").item(0);
                        t2 = (Element) lobj.getElementsByTagName("NavTitle").item(0);
                        pack = new QuizPack();
                        pack.setId(packid);
                        pack.setLangId(langid);
                        pack.setName(n.getTextContent());
                        pack.setTitle(t.getTextContent());
                        pack.setNavTitle(t2.getTextContent());

                        lpacks.add(pack);
                    }
                }
                addQuizPacks(lpacks);
                Crashlytics.log(Log.INFO, TAG, "importWSPack | End Pack Def Import");
                // End Pack Import

                // Questions Import
                Crashlytics.log(Log.INFO, TAG, "importWSPack | Start Question Import");
                // Questions are keyed by word id, so a repeated Id keeps only the last Question
                // element.
                Map<Integer, QuizPackQuestion> sets = new HashMap<>();
                NodeList qlist = doc.getElementsByTagName("Question");
                Element qobj;
                Element wid, lid, img, w, c, r, p;
                int level;
                for (int qloop = 0; qloop < qlist.getLength(); qloop++) {
                    qobj = (Element) qlist.item(qloop);

                    // Get the properties of the question
                    wid = (Element) qobj.getElementsByTagName("Id").item(0);
                    lid = (Element) qobj.getElementsByTagName("Level").item(0);
                    img = (Element) qobj.getElementsByTagName("Image").item(0);
                    w = (Element) qobj.getElementsByTagName("Word").item(0);
                    c = (Element) qobj.getElementsByTagName("Columns").item(0);
                    r = (Element) qobj.getElementsByTagName("Rows").item(0);
                    p = (Element) qobj.getElementsByTagName("Link").item(0);

                    Log.d(TAG, "importWSPack | Import Pack Question: " + w.getTextContent() + " [" + img.getTextContent() + " ]");

                    // The level is the puzzle list that holds the word ID, not the level from the XML.
                    int intwid = Integer.parseInt(wid.getTextContent());
                    // The first puzzle list that contains the id decides the level. An id in no
                    // list is stored with level 0.
                    if (level1.contains(wid.getTextContent())) {
                        level = 1;
                    } else if (level2.contains(wid.getTextContent())) {
                        level = 2;
                    } else if (level3.contains(wid.getTextContent())) {
                        level = 3;
                    } else if (level4.contains(wid.getTextContent())) {
                        level = 4;
                    } else if (level5.contains(wid.getTextContent())) {
                        level = 5;
                    } else {
                        level = 0;
                    }

                    pq = new QuizPackQuestion();
                    pq.setWordId(intwid);
                    pq.setPackId(packid);
                    pq.setLevel(level);
                    pq.setImageFile(img.getTextContent());
                    pq.setWord(w.getTextContent());
                    pq.setColumns(Integer.parseInt(c.getTextContent()));
                    pq.setRows(Integer.parseInt(r.getTextContent()));
                    pq.setAnswered(0);
                    pq.setProductLink("");
                    sets.put(intwid, pq);
                }
                // Add in the questions in level order.
                for (int i = 0; i < level1.size(); i++) {
                    int id = Integer.parseInt(level1.get(i));
                    Log.d(TAG, "importWSPack | Import Pack Question | Level: 1 | WordID: " + id);
                    lquestions.add(sets.get(id));
                }
                for (int i = 0; i < level2.size(); i++) {
                    int id = Integer.parseInt(level2.get(i));
                    Log.d(TAG, "importWSPack | Import Pack Question | Level: 2 | WordID: " + id);
                    lquestions.add(sets.get(id));
                }
                for (int i = 0; i < level3.size(); i++) {
                    int id = Integer.parseInt(level3.get(i));
                    Log.d(TAG, "importWSPack | Import Pack Question | Level: 3 | WordID: " + id);
                    lquestions.add(sets.get(id));
                }
                for (int i = 0; i < level4.size(); i++) {
                    int id = Integer.parseInt(level4.get(i));
                    Log.d(TAG, "importWSPack | Import Pack Question | Level: 4 | WordID: " + id);
                    lquestions.add(sets.get(id));
                }
                for (int i = 0; i < level5.size(); i++) {
                    int id = Integer.parseInt(level5.get(i));
                    Log.d(TAG, "importWSPack | Import Pack Question | Level: 5 | WordID: " + id);
                    lquestions.add(sets.get(id));
                }

                addQuizPackQuestions(lquestions);

                addQuizPackQuestionWords(lwords);
                Crashlytics.log(Log.INFO, TAG, "importWSPack | End Question Import");
                // End Questions Import

                addWSPuzzle(packid, 1, (String) puzzle.get("puzzle1"), updateWSWordObjectString(level1, (String) puzzle.get("puzzle1objects")));
                addWSPuzzle(packid, 2, (String) puzzle.get("puzzle2"), updateWSWordObjectString(level2, (String) puzzle.get("puzzle2objects")));
                addWSPuzzle(packid, 3, (String) puzzle.get("puzzle3"), updateWSWordObjectString(level3, (String) puzzle.get("puzzle3objects")));
                addWSPuzzle(packid, 4, (String) puzzle.get("puzzle4"), updateWSWordObjectString(level4, (String) puzzle.get("puzzle4objects")));
                addWSPuzzle(packid, 5, (String) puzzle.get("puzzle5"), updateWSWordObjectString(level5, (String) puzzle.get("puzzle5objects")));

                // Once the wordsearch puzzles are created, delete the droidpack.xml and pack.xml files
                xmlfile.delete();
                File defFile = new File(newpack, "pack.xml");
                defFile.delete();

                // After the pack is valid, then we can write it to the players pack table.
                if (buyPack) {
                    PlayerPack newppack = new PlayerPack();
                    newppack.PlayerId = playerid;
                    newppack.PackId = packid;
                    newppack.Level = 1;
                    newppack.SubLevel = 0;
                    newppack.PreviousLevel = 1;
                    newppack.setLastWordId(0);
                    // The timestamp is stored in seconds, not milliseconds.
                    newppack.setLastPlayTimestamp(System.currentTimeMillis() / 1000);
                    addPlayerPack(newppack);
                }
            } catch (Exception e) {
                Crashlytics.log(Log.INFO, TAG, "importWSPack | Parsing Excpetion = " + e);
                result = false;
            }
        }
        return result;
    }
    //endregion

    //region ***addWSPuzzle
    void addWSPuzzle(int packid, int level, String grid, String objects) {
        Crashlytics.log(Log.INFO, TAG, "addWSPuzzle");
        Log.d(TAG, "addWSPuzzle | PackID: " + packid + " | Level: " + level + " | Grid: " + grid + " | Objects: " + objects);
        try {
            dbWritable.beginTransaction();
            // Deleting before inserting keeps at most one row per pack and level.
            dbWritable.execSQL("DELETE FROM wspuzzle WHERE packid=" + packid + " AND level=" + level);
            ContentValues values = new ContentValues();
            values.put("packid", packid);
            values.put("level", level);
            values.put("grid", grid);
            values.put("objects", objects);
            dbWritable.insert("wspuzzle", null, values);
        } catch (Throwable e) {
            Log.d(TAG, "addWSPuzzle | Exception: " + e);
            Crashlytics.logException(e);
        } finally {
            // The transaction is ended here whether or not the insert ran, so it is never left
            // open on this connection.
            if (dbWritable != null && dbWritable.isOpen()) {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }
    }
    //endregion

    //region ***getWSPuzzlesForPack
    Map<String, String> getWSPuzzlesForPack(int packid, int level) {
        Crashlytics.log(Log.INFO, TAG, "getWSPuzzlesForPack");
        Cursor cursor = null;
        Map<String, String> puzzle = new HashMap<>();
        try {
            cursor = dbWritable.query("wspuzzle", new String[]{
                            "grid",
                            "objects"
                    },
                    "packid=? AND level=?", new String[]{String.valueOf(packid), String.valueOf(level)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();
            // With no matching row, the read throws and is caught, so the returned map is empty
            // rather than holding nulls.
            puzzle.put("grid", cursor.getString(0));
            puzzle.put("objects", cursor.getString(1));
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return puzzle;
    }
    //endregion

    //region ***updateWSWordObjectString
    String updateWSWordObjectString(List<String> wids, String objects) {
        Crashlytics.log(Log.INFO, TAG, "updateWSWordObjectString");
        StringBuilder result = new StringBuilder();
        // wids must have at least as many entries as objects has comma-separated items, matched by
        // position. For example, objects "a,b" with wids ["7","9"] gives "a/no/7,b/no/9".
        String[] objs = objects.split(",");
        for (int i = 0; i < objs.length; i++) {
            String obj = objs[i];
            String item = obj + "/no/" + wids.get(i);
            if (result.length() > 0)
                result.append(',');
            result.append(item);
        }
        return result.toString();
    }
    //endregion

    //region ***validateWSPuzzlesForPack
    boolean validateWSPuzzlesForPack(int packid) {
        Crashlytics.log(Log.INFO, TAG, "validateWSPuzzlesForPack | PackID: " + packid);
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = dbWritable.query("wspuzzle", new String[]{
                            "grid",
                            "objects"
                    },
                    "packid=?", new String[]{String.valueOf(packid)}, null, null, null, null);
            Log.d(TAG, "validateWSPuzzlesForPack | Puzzle Count: " + cursor.getCount());
            // A pack counts as complete only with exactly five puzzle rows, one per level 1 to 5.
            if (cursor != null && cursor.getCount() == 5) {
                result = true;
            }
        } catch (Throwable e) {
            // A query failure is reported as an incomplete pack rather than thrown.
            result = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    //endregion

    //region ***getQuizPackQuestionForPackWordID
    QuizPackQuestion getQuizPackQuestionForPackWordID(int packid, int wordid) {
        Crashlytics.log(Log.INFO, TAG, "getQuizPackQuestionForPackWordID | PackID: " + packid + " | WordID: " + wordid);
        Cursor cursor = null;
        QuizPackQuestion pq = null;
        try {
            cursor = dbWritable.query(
                    "quizpackquestions",
                    new String[]{
                            "wordid",
                            "packid",
                            "level",
                            "imagefile",
                            "word",
                            "columns",
                            "rows",
                            "productlink"
                    },
                    "packid=? AND wordid=?",
                    new String[]{String.valueOf(packid), String.valueOf(wordid)},
                    null,
                    null,
                    null,
                    null);

            // If we get results back, then we will have a 1 row cursor, if not, we have zero rows.
            if (cursor != null)
                cursor.moveToFirst();

            // When no row matches, the read below throws after pq is created. The caller then gets
            // a question with default field values, not null.
            pq = new QuizPackQuestion();
            pq.WordId = cursor.getInt(0);
            pq.PackId = cursor.getInt(1);
            pq.Level = cursor.getInt(2);
            pq.ImageFile = cursor.getString(3);
            pq.Word = cursor.getString(4);
            pq.Columns = cursor.getInt(5);
            pq.Rows = cursor.getInt(6);
            pq.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pq;
    }
    //endregion

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The trailing separator stops a sibling with the same prefix from matching. For example,
        // base "/p/12/" rejects "/p/123/a.png", which would pass a plain "/p/12" prefix test.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    //region ***getX5
    @SuppressWarnings("unused")
    public static String getX5() {
        return "FI8crwImWaRj6dbeB8hLiC85oVPjhypH1UINA743xpmHX0JAKAfS97Kkng8Pab08+W/pVgBJW";
    }
    //endregion
    //endregion
    //endregion
}
