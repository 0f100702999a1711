package com.zalrilor.onehundredpicsquiz;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method uses dbWritable directly, so it must be opened and assigned before any of them is
 * called.
 */
public final class DatabaseHandler extends SQLiteOpenHelper
{
	private static String TAG = "DatabaseHandler";

	SQLiteDatabase dbWritable = null;

	/**
	 * Returns the new row id from insert narrowed to int. That is -1 if SQLite rejects the row and
	 * 0 if an exception was logged.
	 */
	int addPlayer(Player player)
    {
        Crashlytics.log(Log.DEBUG, TAG, "addPlayer");

        long value;
        int id;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("id", player.getId());
            values.put("fid", player.getFid());
            values.put("name", player.getName());
            values.put("firstname", player.getFirstName());
            values.put("lastname", player.getLastName());
            values.put("gender", player.getGender());
            values.put("coins", player.getCoins());
            values.put("packslots", player.getPackSlots());
            values.put("packtokens", player.getPackTokens());
            values.put("score", player.getScore());
            values.put("active", player.getActive());
            values.put("packtokensv2", player.getPackTokensV2());
            values.put("xp", player.getXp());
            values.put("previousxp", player.getPreviousXP());
            values.put("hammers", player.getHammers());
            values.put("addfirsthints", player.getAddFirstHints());
            values.put("addrandomhints", player.getAddRandomHints());
            values.put("removeletterhints", player.getRemoveLetterHints());

            value = dbWritable.insert("players", null, values);
            id = (int)value;
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            id = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return id;
	}

    /**
     * Returns a Player with default fields when no row has active=1, and null only if the query
     * throws. When several rows are active, the first one returned is used.
     */
    public Player getPlayer()
    {
        Crashlytics.log(Log.DEBUG, TAG, "getPlayer");

        Player player = null;
        Cursor cursor = null;

        try
        {
            cursor = dbWritable.query("players", new String[]{"id", "fid", "name", "firstname", "lastname", "gender", "coins", "score", "active", "packtokens", "packslots", "packtokensv2", "xp", "previousxp", "hammers", "addfirsthints", "addrandomhints", "removeletterhints"}, "active=1", null, null, null, null, null);

            player = new Player();

            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();

                // The indices follow the projection order above, not the order used by addPlayer.
                // Score is index 7 and packtokens is 9, so the two lists must be changed together.
                player.Id = cursor.getInt(0);
                player.Fid = cursor.getString(1);
                player.Name = cursor.getString(2);
                player.FirstName = cursor.getString(3);
                player.LastName = cursor.getString(4);
                player.Gender = cursor.getString(5);
                player.Coins = cursor.getInt(6);
                player.Score = cursor.getInt(7);
                player.Active = cursor.getInt(8);
                player.PackTokens = cursor.getInt(9);
                player.PackSlots = cursor.getInt(10);
                player.PackTokensV2 = cursor.getInt(11);
                player.Xp = cursor.getInt(12);
                player.PreviousXp = cursor.getInt(13);
                player.Hammers = cursor.getInt(14);
                player.AddFirstHints = cursor.getInt(15);
                player.AddRandomHints = cursor.getInt(16);
                player.RemoveLetterHints = cursor.getInt(17);
            }
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return player;
    }

    /**
     * Sets coins to an absolute value rather than adding to it. Returns the count of rows changed,
     * 0 if the id is missing or an exception was logged.
     */
    public int updatePlayerCoins(int id, int value)
    {
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerCoins");

        int coins;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("coins", value);

            coins = dbWritable.update("players", values, "id = ?", new String[] { String.valueOf(id) });
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            coins = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return coins;
    }

    /**
     * Stores the value in the packtokens column.
     */
    public int updatePlayerSkips(int id, int value)
    {
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerSkips");

        int skips;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("packtokens", value);

            skips = dbWritable.update("players", values, "id = ?", new String[] { String.valueOf(id) });
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            skips = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return skips;
    }

    public int updatePlayerFirstHints(int id, int value)
    {
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerFirstHints");

        int hints;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("addfirsthints", value);

            hints = dbWritable.update("players", values, "id = ?", new String[] { String.valueOf(id) });
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            hints = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return hints;
    }

    public int updatePlayerPackSlot(int id, int value)
    {
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPackSlot");

        int packslots;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("packslots", value);

            packslots = dbWritable.update("players", values, "id = ?", new String[] { String.valueOf(id) });
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            packslots = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return packslots;
    }

    /**
     * Read-then-write: the current coins are read first, then the sum is stored. The return value
     * is the count of rows updated, not the new balance.
     */
    public int incrementPlayerCoins(int id, int coinsToAdd)
    {
        Crashlytics.log(Log.DEBUG, TAG, "incrementPlayerCoins");

        int coins;
        Cursor cursor = null;

        try
        {
            cursor = dbWritable.query("players", new String[]{"coins"}, "id=" + id, null, null, null, null, null);

            int currentCoins = 0;

            // If no row has this id, the base is 0 and the update changes no rows, so 0 is
            // returned.
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();

                currentCoins = cursor.getInt(0);
            }

            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("coins", currentCoins + coinsToAdd);

            // With 40 stored and coinsToAdd 15, the row is set to 55.
            coins = dbWritable.update("players", values, "id = ?", new String[] { String.valueOf(id) });
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            coins = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();

                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
        }

        return coins;
    }

    /**
     * Coins are kept in one playercoins row per player and purchase amount, and repeat purchases
     * add to that row. Buying 100 twice leaves amount 200 in the (id, 100) row.
     */
    public int purchasePlayerCoins(int id, int purchaseAmount)
    {
        Crashlytics.log(Log.DEBUG, TAG, "purchasePlayerCoins");

        int value;
        long longValue;

        try
        {
            dbWritable.beginTransaction();

            // This lookup runs inside the transaction, so the read and the following write are
            // grouped together.
            Cursor cursor = dbWritable.query("playercoins", new String[] { "amount" }, "playerid=? AND purchaseamount = ?", new String[] { String.valueOf(id), String.valueOf(purchaseAmount) }, null, null, null,  null);

            ContentValues values = new ContentValues();

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                int amount = cursor.getInt(0) + purchaseAmount;

                values.put("amount", amount);

                value = dbWritable.update("playercoins", values, "playerid = ? AND purchaseamount = ?", new String[] { String.valueOf(id), String.valueOf(purchaseAmount) });

                System.out.println("Update Coin Table: " + id + " | " + value + " [" + amount + "]");
            }
            else
            {
                values.put("playerid", id);
                values.put("purchaseamount", purchaseAmount);
                values.put("amount", purchaseAmount);

                longValue = dbWritable.insert("playercoins", null, values);

                System.out.println("Insert Coin Table: " + id + " | " + longValue + " [" + purchaseAmount + "]");

                // Returns 0 when a new row is inserted, so the result only counts rows updated on
                // a repeat purchase.
                value = 0;
            }

            cursor.close();
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            value = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();

                // The timestamp is in seconds since the epoch. The 3002 log is written after the
                // transaction ends, carrying the purchase amount as its value.
                long timestamp = System.currentTimeMillis() / 1000;

                GameLog gameLog = new GameLog();
                gameLog.setType(3002);
                gameLog.setPackId(0);
                gameLog.setValue(purchaseAmount);
                gameLog.setTimestamp(timestamp);

                addLog(gameLog);
            }
        }

        return value;
    }

    /**
     * Spends coins across the player's playercoins rows, largest purchaseamount first. With rows
     * 500→30 and 100→50 and amount 60, the 500 row drops to 0 and the 100 row to 20. That writes
     * two 3004 logs, each with value set to the bucket and extra value 30.
     */
    public void spendPlayerCoins(int id, int amount, int pack)
    {
        Crashlytics.log(Log.DEBUG, TAG, "spendPlayerCoins");

        long timestamp = System.currentTimeMillis() / 1000;

        ArrayList<GameLog> gameLogList = new ArrayList<GameLog>();

        Cursor cursor = null;

        try
        {
            // Coins are taken from the largest purchase amounts first
            cursor = dbWritable.query("playercoins", new String[] { "purchaseamount", "amount" }, "playerid=?", new String[] { String.valueOf(id) }, null, null, "purchaseamount DESC",  null);

            // The transaction is opened only when rows exist, matching the check before it is
            // ended below. With no rows, nothing is opened and nothing is ended.
            if (cursor.getCount() > 0)
            {
                dbWritable.beginTransaction();
            }

            if (cursor.moveToFirst())
            {
                ContentValues values = null;
                int coinAmount = amount;

                do
                {
                    int coinType = cursor.getInt(0);
                    int coinValue = cursor.getInt(1);

                    System.out.println(coinType + ": " + coinValue);

                    // Empty buckets are skipped, and once the amount is fully covered no further
                    // rows are touched.
                    if ((coinValue > 0) && (coinAmount > 0))
                    {
                        int value = 0;

                        GameLog gameLog = new GameLog();
                        gameLog.setType(3004);
                        gameLog.setPackId(pack);
                        gameLog.setTimestamp(timestamp);

                        // The bucket can cover the rest, so it keeps the difference and nothing is
                        // left to take.
                        if (coinValue >= coinAmount)
                        {
                            value = coinValue - coinAmount;

                            // The log value holds the bucket (purchaseamount), and the extra value
                            // holds how many coins were taken from it.
                            gameLog.setValue(coinType);
                            gameLog.setExtraValue(String.valueOf(coinAmount));
                            gameLogList.add(gameLog);

                            coinAmount = 0;
                        }
                        else
                        {
                            value = 0;

                            coinAmount -= coinValue;

                            gameLog.setValue(coinType);
                            gameLog.setExtraValue(String.valueOf(coinValue));
                            gameLogList.add(gameLog);
                        }

                        values = new ContentValues();

                        values.put("amount", value);

                        dbWritable.update("playercoins", values, "playerid = ? AND purchaseamount = ?", new String[] { String.valueOf(id), String.valueOf(coinType) });
                    }
                }
                while (cursor.moveToNext());

                if (cursor.getCount() > 0)
                {
                    dbWritable.setTransactionSuccessful();
                    dbWritable.endTransaction();
                }
            }
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }

            // The spend logs are written only after the cursor is closed and the transaction has
            // ended, so each addLog call runs on its own.
            if ((dbWritable != null) && dbWritable.isOpen())
            {
                for (GameLog log : gameLogList)
                {
                    addLog(log);
                }
            }
        }
    }

    /**
     * Writes every column except id, gender, score and active. The row is matched by player id,
     * and the count of rows changed is returned.
     */
    public int updatePlayer(Player player)
    {
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayer");
        Crashlytics.log(Log.DEBUG, "DatabaseHandler-updatePlayer", "ID: " + player.getId() + " / FID: " + player.getFid() + " / " + player.getName() + " / Coins: " + player.getCoins() + " / Skips: " + player.getPackTokens() + " / Packs: " + player.getPackSlots() + " / Hints: " + player.getAddFirstHints());

        int value;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("fid", player.getFid());
            values.put("name", player.getName());
            values.put("firstname", player.getFirstName());
            values.put("lastname", player.getLastName());
            values.put("coins", player.getCoins());
            values.put("packtokens", player.getPackTokens());
            values.put("packslots", player.getPackSlots());
            values.put("packtokensv2", player.getPackTokensV2());
            values.put("xp", player.getXp());
            values.put("previousxp", player.getPreviousXP());
            values.put("hammers", player.getHammers());
            values.put("addfirsthints", player.getAddFirstHints());
            values.put("addrandomhints", player.getAddRandomHints());
            values.put("removeletterhints", player.getRemoveLetterHints());

            value = dbWritable.update("players", values, "id = ?", new String[] { String.valueOf(player.getId()) });
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            value = 0;
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return value;
    }

    /**
     * Stores one friend under the given player fid. Unlike addFriends, it also writes score and
     * parseobjectid.
     */
    void addFriend(Friend friend, String playerFid)
    {
        Crashlytics.log(Log.DEBUG, TAG, "addFriend");

        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("fid", friend.getFid());
            values.put("playerfid", playerFid);
            values.put("name", friend.getName());
            values.put("firstname", friend.getFirstName());
            values.put("lastname", friend.getLastName());
            values.put("score", friend.getScore());
            values.put("parseobjectid", friend.getParseObjectId());

            dbWritable.insert("friends", null, values);
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }
    }

    /**
     * All friends are inserted in one transaction. The count includes only inserts that did not
     * return -1. If an entry is not a JSON object, the loop stops there and the count covers only
     * the earlier rows.
     */
    public int addFriends(JSONArray friendsArray, String playerFid)
	{
        Crashlytics.log(Log.DEBUG, TAG, "addFriends");

        int totalAdded = 0;

        try
        {
            dbWritable.beginTransaction();

            ContentValues values;
            JSONObject friendObject;
            long value;

            for (int i = 0; i < friendsArray.length(); ++i)
            {
                friendObject = friendsArray.getJSONObject(i);

                values = new ContentValues();
                // optString gives an empty string for a missing key, so a friend without an id is
                // stored with fid "".
                values.put("fid", friendObject.optString("id"));
                values.put("playerfid", playerFid);
                values.put("name", friendObject.optString("name"));
                values.put("firstname", friendObject.optString("first_name"));
                values.put("lastname", friendObject.optString("last_name"));

                value = dbWritable.insert("friends", null, values);

                if (value > -1)
                {
                    totalAdded += 1;
                }
            }
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return totalAdded;
	}

    public List<FriendPack> getFriendsPackDetails(String key)
    {
        Crashlytics.log(Log.DEBUG, TAG, "getFriendsPackDetails");

        List<FriendPack> friendPackList = new ArrayList<FriendPack>();

        Cursor cursor = null;

        try
        {
            // The inner join leaves out friendpacks rows whose packid has no matching pack.
            cursor = dbWritable.rawQuery("SELECT friendpacks.fid, friendpacks.packid, friendpacks.level, friendpacks.sublevel FROM friendpacks INNER JOIN packs ON friendpacks.packid=packs.id", null);

            if (cursor.moveToFirst())
            {
                FriendPack friendPack = null;

                do
                {
                    friendPack = new FriendPack();
                    friendPack.setFid(cursor.getString(0));
                    // These columns are read as strings and parsed, so a non-numeric value throws.
                    // The list then keeps only the rows read before it.
                    friendPack.setPackId(Integer.parseInt(cursor.getString(1)));
                    friendPack.setLevel(Integer.parseInt(cursor.getString(2)));
                    friendPack.setSubLevel(Integer.parseInt(cursor.getString(3)));

                    friendPackList.add(friendPack);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        // The list is never null and is empty when nothing matched or the query failed.
        return friendPackList;
    }
}
