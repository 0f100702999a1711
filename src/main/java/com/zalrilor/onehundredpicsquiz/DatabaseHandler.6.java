package com.zalrilor.onehundredpicsquiz;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over the app's SQLite store. Every method uses dbWritable, which must already be open
 * before any call, and each method records failures with Crashlytics instead of throwing.
 */
public final class DatabaseHandler
        extends SQLiteOpenHelper
{
   private static String TAG = "DatabaseHandler";
   SQLiteDatabase dbWritable = null;


    //Add Quiz Pack Question Words
    void addQuizPackQuestionWords(ArrayList<QuizPackQuestionWord> quizPackQuestionWords)
    {
        Crashlytics.log(3, TAG, "addQuizPackQuestionWords");
        try
        {
            // The whole batch runs in one transaction, so the inserts are committed together when
            // endTransaction runs.
            dbWritable.beginTransaction();
            // This is the same as i < size(). An empty list commits an empty transaction, and a
            // null list throws, which the catch below absorbs.
            for (int i = 0; i <= quizPackQuestionWords.size() - 1; i++)
            {
                QuizPackQuestionWord quizPackQuestionWord = quizPackQuestionWords.get(i);
                ContentValues values = new ContentValues();
                values.put("wordid", Integer.valueOf(quizPackQuestionWord.getWordId()));
                values.put("packid", Integer.valueOf(quizPackQuestionWord.getPackId()));
                values.put("langid", quizPackQuestionWord.getLanguageId());
                values.put("word", quizPackQuestionWord.getWord());
                dbWritable.insert("quizpackquestionwords", null, values);
            }
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                // This runs in finally, so the transaction is marked successful even when an
                // insert threw. Rows inserted before the failure are committed and the rest are
                // dropped.
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }
    }

    //Add Quiz Pack Question Word
    void addQuizPackQuestionWord(QuizPackQuestionWord quizPackQuestionWord)
    {
        Crashlytics.log(3, TAG, "addQuizPackQuestionWord");
        try
        {
            ContentValues values;
            values = new ContentValues();
            values.put("wordid", Integer.valueOf(quizPackQuestionWord.getWordId()));
            values.put("packid", Integer.valueOf(quizPackQuestionWord.getPackId()));
            values.put("langid", quizPackQuestionWord.getLanguageId());
            values.put("word", quizPackQuestionWord.getWord());
            // Unlike the batch method, this insert runs outside any explicit transaction, so it
            // commits on its own.
            dbWritable.insert("quizpackquestionwords", null, values);
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
    }

    //Get Quiz Pack Question Word, falling back to the default language
    String getQuizPackQuestionWord(int wordId, String paramDefaultLanguageId, String paramLanguageId)
    {
        Crashlytics.log(3, TAG, "getQuizPackQuestionWord");

        String paramWord = null;

        Cursor cursor = null;

        try
        {
            cursor = dbWritable.query("quizpackquestionwords", new String[]{"word"}, "wordid=? AND langid=?", new String[]{String.valueOf(wordId), String.valueOf(paramLanguageId)}, null, null, null, null);

            if (cursor != null)
            {
                if ((cursor.getCount() > 0))
                {
                    cursor.moveToFirst();
                    paramWord = cursor.getString(0);
                }
                else
                {
                    // The fallback cursor is closed here because the finally block below only
                    // closes the first cursor.
                    Cursor cursor1 = dbWritable.query("quizpackquestionwords", new String[]{"word"}, "wordid=? AND langid=?", new String[]{String.valueOf(wordId), String.valueOf(paramDefaultLanguageId)}, null, null, null, null);

                    if ((cursor1.getCount() > 0))
                    {
                        cursor1.moveToFirst();
                        paramWord = cursor1.getString(0);
                    }
                    if ((cursor1 != null) && (!cursor1.isClosed()))
                    {
                        Crashlytics.log(3, TAG, "getQuizPackQuestionWord | Cursor1 Closed");
                        cursor1.close();
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if ((cursor != null) && (!cursor.isClosed()))
            {
                cursor.close();
            }
        }

        return paramWord;
    }

    //Remove All Player Data
    void removeAllPlayerData()
    {
        Crashlytics.log(3, TAG, "removeAllPlayerData");
        try
        {
            // The deletes share one transaction. Because setTransactionSuccessful runs in finally,
            // tables cleared before a failing statement stay cleared.
            dbWritable.beginTransaction();
            dbWritable.execSQL("DELETE FROM quizpacks");
            dbWritable.execSQL("DELETE FROM quizpackquestions");
            dbWritable.execSQL("DELETE FROM quizpackquestionwords");
            dbWritable.execSQL("DELETE FROM players");            
            dbWritable.execSQL("DELETE FROM playerpacks");
            dbWritable.execSQL("DELETE FROM playercoins");
            dbWritable.execSQL("DELETE FROM friends");
            dbWritable.execSQL("DELETE FROM friendpacks");
            dbWritable.execSQL("DELETE FROM notifications");
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        // The private packs directory is removed along with everything in it, then recreated
        // further down. This is done after the tables are cleared, so no stored row refers to a
        // file that is gone.
        File filePath = App.getContext().getDir("packs", Context.MODE_PRIVATE);

        if (filePath.exists())
            deleteRecursive(filePath);

        SharedPreferences.Editor editor ;
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        // Setting the last pack update time to 0 makes the next update check treat every pack as
        // out of date.
        editor.putLong("packslastupdate", 0L);
        editor.apply();

        Player player = getPlayer();
        // Id 0 is read as "no player row", so a default player is created with id 1, score 0, 150
        // coins and marked active. The bundled packs below are then imported for that id.
        if (player.getId() == 0) {

            player.setId(1);
            player.setScore(0);
            player.setCoins(150);
            player.setActive(1);
            addPlayer(player);

        }

        filePath.mkdir();

        App.getContext().getDir("packs", Context.MODE_PRIVATE);

        //Import Asset Packs:
        try {
            String[] packs = App.getContext().getAssets().list("packs");
            for (int i = 0; i < packs.length; i++) {
                String fileName = packs[i];
                // Asset names are expected to look like "<packId>.<ext>". For example, "12.zip"
                // gives the id "12". A name whose prefix is not numeric throws
                // NumberFormatException from parseInt, which the IOException catch does not
                // handle.
                String PackID = fileName.split("\\.")[0];
                System.out.println("PackID: " + PackID);

                // Only packs that are not already available are imported, so rerunning this method
                // does not duplicate packs.
                if (!getQuizPackAvailable(Integer.parseInt(PackID))) {

                    InputStream inputStream = App.getContext().getAssets().open("packs/" + fileName);
                    File packFile = this.createFileFromInputStream(inputStream);
                    Log.d(TAG, "removeAllPlayerData | Pack File Size: " + packFile.length());


                    if (isExternalStorageWritable()) {
                        Log.d(TAG, "removeAllPlayerData | External available + writable");
                        File externalPackDir = new File(App.getContext().getExternalFilesDir(null), "packs");
                        Log.d(TAG, "removeAllPlayerData | External free space: " + externalPackDir.getFreeSpace());
                        // The external files directory is used when shared storage is mounted. The
                        // boolean after the directory is true here and false on the internal path.
                        importPack(packFile, App.getContext(), Integer.valueOf(PackID), player.getId(), false, externalPackDir, true, true);
                    } else {
                        File internalPackDir = App.getContext().getDir("packs" , Context.MODE_PRIVATE);
                        Log.d(TAG, "removeAllPlayerData | Internal free space: " + internalPackDir.getFreeSpace());
                        importPack(packFile, App.getContext(), Integer.valueOf(PackID), player.getId(), false, internalPackDir, false, true);
                    }

                }
            }
        } catch (IOException e) {

        }

    }

    /**
     * True only for MEDIA_MOUNTED. Read-only media and unmounted states return false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    //Remove Quiz Pack Pack
    void removeQuizPackPack(int paramPackId)
    {
        Crashlytics.log(3, TAG, "removeQuizPackPack");
        try
        {
            dbWritable.beginTransaction();
            // The pack id is an int concatenated into the SQL, so only digits and a sign can reach
            // the statement. The pack row, its questions and its words are removed in one
            // transaction.
            dbWritable.execSQL("DELETE FROM quizpacks WHERE id=" + paramPackId);
            dbWritable.execSQL("DELETE FROM quizpackquestions WHERE packid=" + paramPackId);
            dbWritable.execSQL("DELETE FROM quizpackquestionwords WHERE packid=" + paramPackId);
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {

            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }
    }


    //Add Log
    void addLog(GameLog paramGameLog)
    {
        Crashlytics.log(3, TAG, "addLog");

        final List<GameLog> logs = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("type", Integer.valueOf(paramGameLog.getType()));
            values.put("fid", Integer.valueOf(paramGameLog.getFid()));
            values.put("packid", Integer.valueOf(paramGameLog.getPackId()));
            values.put("timestamp", Long.valueOf(paramGameLog.getTimestamp()));
            values.put("coins", Integer.valueOf(paramGameLog.getCoins()));
            values.put("value", Integer.valueOf(paramGameLog.getValue()));
            values.put("extravalue", paramGameLog.getExtraValue());
            values.put("extravalue2", paramGameLog.getExtraValue2());
            values.put("extravalue3", paramGameLog.getExtraValue3());


            dbWritable.insert("log", null, values);

            // After the insert, every row in the log table is read, not just the new one, so the
            // upload carries the whole backlog. Type and fid are not selected.
            cursor = dbWritable.rawQuery("SELECT packid, type, timestamp, value, extravalue, extravalue2, extravalue3 FROM log", null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    GameLog log = new GameLog();
                    log.setPackId(cursor.getInt(0));
                    log.setType(cursor.getInt(1));
                    // The timestamp is read with getInt. A value outside the 32-bit range is
                    // truncated before it is serialised.
                    log.setTimestamp(cursor.getInt(2));
                    log.setValue(cursor.getInt(3));
                    log.setExtraValue(cursor.getString(4));
                    log.setExtraValue2(cursor.getString(5));
                    log.setExtraValue3(cursor.getString(6));
                    logs.add(log);
                } while (cursor.moveToNext());
            }
        }
        catch (Throwable t){
            Crashlytics.logException(t);

        } finally {
            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
                // The cursor is only closed when the database is still open.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        String gson = new Gson().toJson(logs);

        // The log is posted together with the token from getPopID. Every field besides token and
        // log is a fixed value.
        String token = App.getInstance().getPopID();
        RequestParams params = new RequestParams();

        params.put("action", "sendlog");
        params.put("editon","");
        params.put("version","1");
        params.put("as","0");
        params.put("locale","en_GB");
        params.put("lang","en");
        params.put("tz","");
        params.put("token", token);
        params.put("log", gson);


        String WSHOST = App.getContext().getString(R.string.wshost);
        String WSURI = App.getContext().getString(R.string.wsuri);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(WSHOST + WSURI, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                try {
                    dbWritable.beginTransaction();

                    // On success the whole log table is emptied. This can include rows that were
                    // added after the upload was built, and those rows are lost without being
                    // sent.
                    dbWritable.delete("log", null, null);

                } catch (Throwable t) {

                }  finally {
                    if ((dbWritable != null) && (dbWritable.isOpen()))
                    {
                        dbWritable.setTransactionSuccessful();
                        dbWritable.endTransaction();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {

                // On failure the rows stay in the table, so the next addLog call sends them again.
                Log.d(TAG, "addLog | Failure | Status Code: " + statusCode);
            }


        });

    }


    //Create Player Packs if not exists
    public void createPlayerPack(int packId, int playerId) {

        Crashlytics.log(3, TAG, "createPlayerPack");

        if (validatePack(packId, 1)) {
            Crashlytics.log(Log.INFO, TAG, "createPlayerPack | Pack Available: " + packId);
            PlayerPack playerPack = getPlayerPack(playerId, packId);
            // A player id of 0 on the returned PlayerPack means no stored row was found.
            if (playerPack.getPlayerId() == 0) {
                Crashlytics.log(Log.INFO, TAG, "createPlayerPack | No Player Pack Record... will create one!");

                playerPack.PlayerId = playerId;
                playerPack.PackId = packId;
                // New records start at level 1, sublevel 0, previous level 1 and last word id 0.
                playerPack.Level = 1;
                playerPack.SubLevel = 0;
                playerPack.PreviousLevel = 1;
                playerPack.setLastWordId(0);

                addPlayerPack(playerPack);

            }
        }
    }

}
