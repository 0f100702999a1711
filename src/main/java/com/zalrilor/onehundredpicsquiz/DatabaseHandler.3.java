package com.zalrilor.onehundredpicsquiz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * dbWritable must be opened before any query method runs; each method catches the resulting error
 * if it is still null.
 */
public final class DatabaseHandler extends SQLiteOpenHelper {
    SQLiteDatabase dbWritable = null;
    private static String TAG = "DatabaseHandler";
    /*
     * Gets Scores for all Friends
     */
    public List<Friend> getFriendsScores(String PlayerFID) {
        Crashlytics.log(Log.DEBUG, TAG, "getFriendsScores");

        List<Friend> friendList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT friends.fid, friends.name, ((SUM(friendpacks.level-1)*5) + SUM(friendpacks.sublevel)) AS totalscore FROM friendpacks LEFT JOIN friends ON friendpacks.fid=friends.fid GROUP BY friendpacks.fid ORDER BY totalscore DESC";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Loop through all rows and add to list
            if (cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getFriendsScores | " + cursor.getString(0) + " | " + cursor.getString(1) + " | " + cursor.getString(2));
                    Friend friend = new Friend();
                    friend.setFid(cursor.getString(0));
                    friend.setName(cursor.getString(1));
                    friend.setScore(Integer.parseInt(cursor.getString(2)));
                    // Adding friend to list
                    friendList.add(friend);
                } while (cursor.moveToNext());
            }
        }catch (Throwable t) {
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return friend list
        return friendList;
    }

    /*
     * Gets Pack Scores for all Friends
     */
    public List<FriendPack> getFriendsPackScores(String PlayerFID, int PackId, int FriendLimit) {
        Crashlytics.log(Log.DEBUG, TAG, "getFriendsPackScores");

        List<FriendPack> packList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT friends.fid, friendpacks.level FROM friends LEFT JOIN friendpacks ON friends.fid=friendpacks.fid WHERE friends.playerfid=? AND friendpacks.packid="+PackId+" ORDER BY level LIMIT "+FriendLimit;
            cursor = dbWritable.rawQuery(selectQuery, new String[]{String.valueOf(PlayerFID)});
            // Loop through all rows and add to list
            if (cursor.moveToFirst()) {
                do {
                    FriendPack friend = new FriendPack();
                    friend.setFid(cursor.getString(0));
                    friend.setLevel(Integer.parseInt(cursor.getString(1)));
                    // Adding friend pack to list
                    packList.add(friend);
                }while (cursor.moveToNext());
            }
        }catch (Throwable t) {
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return pack list
        return packList;
    }

    /*
     * Add/Update Player and Pack Scores
     */
    void addPlayerPack(PlayerPack playerPack) {
        Crashlytics.log(Log.DEBUG, TAG, "addPlayerPack");

        try {
            // Begin Transaction
            dbWritable.beginTransaction();
            // Check for Player Progress
            Cursor cursor = dbWritable.query("playerpacks", new String[]{"playerid", "packid"},
                    "playerid=? AND packid=?", new String[]{String.valueOf(playerPack.getPlayerId()), String.valueOf(playerPack.getPackId())},
                    null, null, null, null);
            // Any existing row for this playerid and packid pair selects the update branch.
            if (cursor.getCount() == 0) {
                // Populate Values
                Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Add Player Pack Record: " + playerPack.getPlayerId() + " | PackID: " + playerPack.getPackId() + " | Level: " + playerPack.getLevel() + "/" + playerPack.getSubLevel());
                ContentValues values = new ContentValues();
                values.put("playerid", playerPack.getPlayerId());
                values.put("packid", playerPack.getPackId());
                values.put("level", playerPack.getLevel());
                values.put("sublevel", playerPack.getSubLevel());
                values.put("previouslevel", playerPack.getPreviousLevel());
                values.put("lastwordid", playerPack.getLastWordId());
                values.put("lastrevealed", playerPack.getLastRevealed());
                values.put("lastwordletter", playerPack.getLastWordLetters());
                values.put("lastwordchoices", playerPack.getLastWordChoices());
                values.put("lastwordallchoices", playerPack.getLastWordAllChoices());
                values.put("lastplaytimestamp", playerPack.getLastPlayTimestamp());
                // Set values
                dbWritable.insert("playerpacks", null, values);
            }else{
                // Populate Values
                Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Update Player Pack Record: " + playerPack.getPlayerId() + " | PackID: " + playerPack.getPackId() + " | Level: " + playerPack.getLevel() + "/" + playerPack.getSubLevel());
                ContentValues values = new ContentValues();
                values.put("playerid", playerPack.getPlayerId());
                values.put("packid", playerPack.getPackId());
                values.put("lastwordid", playerPack.getLastWordId());
                values.put("lastrevealed", playerPack.getLastRevealed());
                values.put("lastwordletter", playerPack.getLastWordLetters());
                values.put("lastwordchoices", playerPack.getLastWordChoices());
                values.put("lastwordallchoices", playerPack.getLastWordAllChoices());
                values.put("lastplaytimestamp", playerPack.getLastPlayTimestamp());
                // Set values
                dbWritable.update("playerpacks", values, "playerid = ? AND packid = ?",
                        new String[]{String.valueOf(playerPack.getPlayerId()), String.valueOf(playerPack.getPackId())});
            }
        }catch (Throwable t){
            // Errors are ignored; the transaction is still ended below
        }finally {
            // End Transaction
            if (dbWritable != null) {
                if (dbWritable.isOpen()) {
                    Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Set transaction successful!");
                    dbWritable.setTransactionSuccessful();
                    dbWritable.endTransaction();
                }
            }
        }
    }

    /*
     * Get Player Pack from PlayerId and PackId
     */
    PlayerPack getPlayerPack(int PlayerId, int PackId) {
        Crashlytics.log(Log.INFO, TAG, "getPlayerPack | PlayerID: " + PlayerId + " | PackID: " + PackId);

        PlayerPack ppack = null;
        Cursor cursor = null;
        try {
            cursor = dbWritable.query("playerpacks", new String[]{"playerid", "packid", "level", "sublevel",
                            "previouslevel", "lastwordid", "lastrevealed", "lastwordletter", "lastwordchoices",
                    "lastwordallchoices", "parseobjectid"},
                    "playerid=? AND packid=?",
                    new String[]{String.valueOf(PlayerId), String.valueOf(PackId)},
                    null, null, null, null);
            // Created before the row check so the no-match branch also returns an object.
            ppack = new PlayerPack();
            // The columns are read by position, so their order must match the projection list
            // above.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ppack.PlayerId = cursor.getInt(0);
                ppack.PackId = cursor.getInt(1);
                ppack.Level = cursor.getInt(2);
                ppack.SubLevel = cursor.getInt(3);
                ppack.PreviousLevel = cursor.getInt(4);
                ppack.LastWordId = cursor.getInt(5);
                ppack.LastRevealed = cursor.getString(6);
                ppack.LastWordLetters = cursor.getString(7);
                ppack.LastWordChoices = cursor.getString(8);
                ppack.LastWordAllChoices = cursor.getString(9);
                ppack.ParseObjectId = cursor.getString(10);
            } else {
                ppack.PlayerId = 0;
                ppack.PackId = 0;
                ppack.Level = 0;
                ppack.SubLevel = 0;
            }
            Crashlytics.log(Log.INFO, TAG, "getPlayerPack | PlayerID: " + ppack.getPlayerId() + " | PackID: " + ppack.PackId + " | Level: " + ppack.Level + "/" + ppack.SubLevel);
        }catch (Throwable t){
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return pack
        return ppack;
    }

    /*
     * Get Player Packs
     * Returns only incomplete packs (level < 21) unless AllLevels is set
     */
    public List<PlayerPack> getAllPlayerPacks(int PlayerId, Boolean AllLevels) {
        Crashlytics.log(Log.DEBUG, TAG, "getAllPlayerPacks");

        List<PlayerPack> packList = new ArrayList<>();
        String whereClause = "";
        if(AllLevels){
            whereClause = "";
        }else{
            whereClause = "AND level<21 ";
        }
        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT playerid, packid, level, sublevel, previouslevel FROM playerpacks WHERE packid!=1 " + whereClause + "ORDER BY CASE WHEN level = 21 THEN 2 ELSE 1 END, lastplaytimestamp DESC";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Loop through all rows and add to list
            if (cursor.moveToFirst()) {
                do {
                    PlayerPack playerPack = new PlayerPack();
                    playerPack.setPlayerId(Integer.parseInt(cursor.getString(0)));
                    playerPack.setPackId(Integer.parseInt(cursor.getString(1)));
                    playerPack.setLevel(Integer.parseInt(cursor.getString(2)));
                    playerPack.setSubLevel(Integer.parseInt(cursor.getString(3)));
                    playerPack.setPreviousLevel(Integer.parseInt(cursor.getString(4)));
                    // Adding pack to list
                    packList.add(playerPack);
                } while (cursor.moveToNext());
            }
        }catch (Throwable t) {
            // Errors are ignored; the packs read so far are returned
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return pack list
        return packList;
    }

    /*
     * Check files directory and remove old packs
     */
    public void archivePlayerPacks(int PlayerId) {
        Crashlytics.log(Log.DEBUG, TAG, "archivePlayerPacks");

        // Get current file folder size
        long internalFolderSize = 0;
        long externalFolderSize = 0;
        try {
            // Internal Packs Folder
            File packDirectory = App.getContext().getDir("packs", App.getContext().MODE_PRIVATE);
            if (packDirectory.exists()) {
                internalFolderSize = FileUtils.sizeOfDirectory(packDirectory);
            }
            // External Packs Folder
            File extDir = App.getContext().getExternalFilesDir(null);
            File extPacksDir = new File(extDir, "packs");
            if (extPacksDir.exists()) {
                externalFolderSize = FileUtils.sizeOfDirectory(extPacksDir);
            }
        }catch (Exception e){

        }
        long currentFolderSize = internalFolderSize + externalFolderSize;
        Log.d(TAG, "archivePlayerPacks | Internal: "+internalFolderSize+" | External: " + externalFolderSize + " | Total: " + currentFolderSize);

        // Start clean up of files - 100MB
        if (currentFolderSize > 104857600) {
            // Get Expiry Timestamp - 30 days in seconds
            int expireTS_in_seconds = 2592000;
            long expiryTimestamp = (System.currentTimeMillis()/1000) - expireTS_in_seconds;
            Cursor cursor = null;

            try {
                // Select All Query
                String selectQuery = "SELECT playerid, packid, level, sublevel, previouslevel, lastplaytimestamp " +
                        " FROM playerpacks WHERE packid!=1 AND lastplaytimestamp<" + String.valueOf(expiryTimestamp) + " ORDER BY lastplaytimestamp";
                Log.d(TAG, "archivePlayerPacks | Query: " + selectQuery);
                cursor = dbWritable.rawQuery(selectQuery, null);
                int recordCount = cursor.getCount();
                Log.d(TAG, "archivePlayerPacks | Records: " + recordCount);

                // Loop through pack records
                if (cursor.moveToFirst() && recordCount > 1) {
                    // The count starts at 1 and is raised before each removal, so the loop stops
                    // after recordCount - 1 packs. For example, with 3 stale records the two
                    // oldest are removed and the newest stale one is kept.
                    int packCount = 1;
                    do {
                        packCount = packCount + 1;
                        Log.d(TAG, "archivePlayerPacks | PackID: " + cursor.getInt(1) + " + Last Played TS: " + cursor.getInt(5) + " | Record Count: " + packCount);
                        // Only pack content is removed; the playerpacks row itself stays, so
                        // progress remains.
                        removePackData(cursor.getInt(1));
                        // Prevents from looping through all packs when on last pack
                        if (packCount >= recordCount) {
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }catch (Throwable t) {
                // Errors are ignored; the cursor is closed below
            }finally {
                if (cursor != null) {
                    if (!cursor.isClosed()) { cursor.close(); }
                }
            }
        }
    }

    /*
     * Remove All Data for a Pack
     */
    private void removePackData(int packId) {
        Crashlytics.log(Log.DEBUG, TAG, "removePackData");

        try {
            // SQL Database
            dbWritable.beginTransaction();
            // packId is an int, so concatenating it cannot change the statement.
            dbWritable.execSQL("DELETE FROM quizpackquestions WHERE packid=" + packId);
            dbWritable.execSQL("DELETE FROM quizpacks WHERE id=" + packId);

            // Internal Files
            File packDirectory = App.getContext().getDir("packs", App.getContext().MODE_PRIVATE);
            File packFolder = new File(packDirectory, String.valueOf(packId));
            // Check pack folder exists
            if (packFolder.exists()) {
                // Delete pack folder
                deleteRecursive(packFolder);
            }

            // External Files
            File extDir = App.getContext().getExternalFilesDir(null);
            File extPacksDir = new File(extDir, "packs");
            File extPackFolder = new File(extPacksDir, String.valueOf(packId));
            // Check pack folder exists
            if (extPackFolder.exists()) {
                // Delete pack folder
                deleteRecursive(extPackFolder);
            }
        }catch (Throwable t){
            Crashlytics.logException(t);
        }finally {
            // End Transaction
            if (dbWritable != null) {
                // The row deletions are committed even if deleting a folder throws.
                if (dbWritable.isOpen()) {
                    dbWritable.setTransactionSuccessful();
                    dbWritable.endTransaction();
                }
            }
        }
    }

    /*
     * Get All Player Packs ready to send to Parse
     */
    public void sendAllPlayerPacksToParse(int PlayerId, String PlayerPackList) {
        Crashlytics.log(Log.DEBUG, TAG, "sendAllPlayerPacksToParse");

        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT playerid, packid, level, sublevel, parseobjectid FROM playerpacks WHERE packid!=1 AND parseobjectid IS NULL";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Loop through all rows
            if (cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "sendAllPlayerPacksToParse | PackID: " + cursor.getString(1) + " | Level: " + cursor.getString(2) + " | Sublevel: " + cursor.getString(3));
                } while (cursor.moveToNext());
            }
        }catch (Throwable t) {
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
    }

    /*
     * Get All Player Packs for Parse and format ready to send
     */
    public String getPackListForParse(int PlayerId) {
        Crashlytics.log(Log.DEBUG, TAG, "getPackListForParse");

        boolean isFirst = true;
        String packString = "";
        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT packid, level, sublevel FROM playerpacks";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Loop through all rows
            if (cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getPackListForParse | PackID: " + cursor.getString(0) + " | Level: " + cursor.getString(1) + " | Sublevel: " + cursor.getString(2));
                    // Score is (level - 1) * 5 + sublevel, the same formula used for friend and
                    // player totals.
                    int scoreValue = ((Integer.parseInt(cursor.getString(1))-1) * 5) + Integer.parseInt(cursor.getString(2));
                    // isFirst keeps a leading comma off the list.
                    if (isFirst) {
                        packString = packString + cursor.getString(0) +"-"+ String.valueOf(scoreValue) + "-0";
                        isFirst = false;
                    } else {
                        packString = packString + "," + cursor.getString(0) +"-"+String.valueOf(scoreValue) + "-0";
                    }
                } while (cursor.moveToNext());
            }
        }catch (Throwable t) {
            Crashlytics.logException(t);
            Log.d(TAG, "getPackListForParse | [Error] Pack String: " + packString);
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
            // On error the entries built so far are returned, so the list can be partial.
            return packString;
        }
        if (cursor != null) {
            if (!cursor.isClosed()) { cursor.close(); }
        }
        Log.d(TAG, "getPackListForParse | Pack String: " + packString);
        // return pack string
        return packString;
    }

    /*
     * Get Player Total Score
     */
    public int getPlayerScore(int playerId) {
        Crashlytics.log(Log.DEBUG, TAG, "getPlayerScore");

        int totalScore = 0;
        Cursor cursor = null;
        try {
            // Select Score Query
            String selectQuery = "SELECT SUM(level-1) AS levelscore, SUM(sublevel) AS sublevelscore FROM playerpacks" +
                    " INNER JOIN packs ON playerpacks.packid=packs.id" +
                    " WHERE playerpacks.packid!=1 AND packs.publishv2=1";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Extract Player Pack Record
            if (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(1) != null) {
                int levelScore = Integer.parseInt(cursor.getString(0));
                int sublevelScore = Integer.parseInt(cursor.getString(1));
                Log.d(TAG, "getPlayerScore | Level Score: "+levelScore+" | Sublevel Score: "+sublevelScore);
                // For example, summed levels minus one of 4 and summed sublevels of 7 give 4 * 5 +
                // 7 = 27.
                totalScore = (levelScore * 5) + sublevelScore;
            }
        }catch (Throwable t){
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return score
        return totalScore;
    }

    /*
     * Get Player Completed Pack Count
     */
    public int getPlayerCompletedPackCount(int playerId) {
        Crashlytics.log(Log.DEBUG, TAG, "getPlayerCompletedPackCount");

        int count = 0;
        Cursor cursor = null;
        try {
            // Get readable database
            dbWritable = this.getReadableDatabase();
            // Select Score Query
            String selectQuery = "SELECT COUNT(*) AS count" +
                    " FROM playerpacks" +
                    " WHERE playerpacks.packid!=1 AND playerpacks.level=21";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Extract Player Pack Record
            if (cursor.moveToFirst()) {
                count = Integer.parseInt(cursor.getString(0));
            }
        }catch (Throwable t){
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return count
        return count;
    }

    /*
     * Get Player Pack Count
     */
    public int getPlayerPackCount(int playerId) {
        Crashlytics.log(Log.DEBUG, TAG, "getPlayerPackCount");

        int count = 0;
        Cursor cursor = null;
        try {
            // Select Score Query
            String selectQuery = "SELECT COUNT(*) AS count" +
                    " FROM playerpacks WHERE playerpacks.packid!=1";
            cursor = dbWritable.rawQuery(selectQuery, null);
            // Extract Player Pack Record
            if (cursor.moveToFirst()) {
                count = Integer.parseInt(cursor.getString(0));
            }
        }catch (Throwable t){
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
        }
        // return count
        return count;
    }

    /*
     * Update Player Pack details without replacing all player pack data
     */
    public void updatePlayerPack(final PlayerPack playerPack) {
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPack");

        // Run the update on a background thread
        Executor executor = Executors.newSingleThreadExecutor();
        // playerPack is read when the task runs, so changes made to it after this call can reach
        // the database.
        executor.execute(() -> {
            // Begin Transaction
            try {
                dbWritable.beginTransaction();
                // Populate Values
                ContentValues values = new ContentValues();
                values.put("level", playerPack.getLevel());
                values.put("sublevel", playerPack.getSubLevel());
                values.put("previouslevel", playerPack.getPreviousLevel());
                values.put("lastwordid", playerPack.getLastWordId());
                values.put("lastrevealed", playerPack.getLastRevealed());
                values.put("lastwordletter", playerPack.getLastWordLetters());
                values.put("lastwordchoices", playerPack.getLastWordChoices());
                values.put("lastwordallchoices", playerPack.getLastWordAllChoices());
                values.put("parseobjectid", playerPack.getParseObjectId());
                values.put("lastplaytimestamp", playerPack.getLastPlayTimestamp());
                // Set values
                dbWritable.update("playerpacks", values, "playerid = ? AND packid = ?",
                        new String[]{String.valueOf(playerPack.getPlayerId()), String.valueOf(playerPack.getPackId())});
            } catch (Throwable t) {
                Crashlytics.logException(t);
            }finally {
                // End Transaction
                if (dbWritable != null) {
                    if (dbWritable.isOpen()) {
                        // As in addPlayerPack, the update is committed whenever the database is
                        // open, even after an error.
                        dbWritable.setTransactionSuccessful();
                        dbWritable.endTransaction();
                    }
                }
            }
        });
    }

}
