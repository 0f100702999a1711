package com.zalrilor.onehundredpicsquiz;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the local player-pack progress and the pack catalogue in step with lists and strings from
 * outside. Most public methods use the shared dbWritable handle, so it must be open before they
 * are called.
 */
public final class DatabaseHandler extends SQLiteOpenHelper {

    private static String TAG = "DatabaseHandler";

    SQLiteDatabase dbWritable;

    /**
     * Merges remote progress rows into playerpacks and returns the newest "updatedate" seen. The
     * result stays at the epoch, new Date(0), when the list is empty or nothing is processed.
     */
    public Date updatePlayerPacks(int playerid, List<HashMap<String, Object>> playerPacks) {

        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPacks");

        Date latestDate = new Date(0);

        try {

            // One transaction covers the whole list, so all rows are written together or the batch
            // stops at the first failure.
            dbWritable.beginTransaction();

            for (HashMap<String, Object> packsObj : playerPacks) {

                // Create the content values
                ContentValues values = new ContentValues();

                // These casts need "packId", "level" and "sublevel" to hold Integer values and
                // "updatedate" to hold a Date. A missing key or another type throws, which the
                // outer catch takes, and that ends the loop.
                int packid = (int) packsObj.get("packId");
                int level = (int) packsObj.get("level");
                int sublevel = (int) packsObj.get("sublevel");
                String parseobjectid = (String) packsObj.get("objectid");
                Date updateddate = (Date) packsObj.get("updatedate");

                // Set the row values
                values.put("packid", packid);
                values.put("level", level);
                values.put("sublevel", sublevel);
                // The stored previous level starts equal to the incoming level.
                values.put("previouslevel", level);
                // The last-word fields are blanked, because the stored in-progress word state no
                // longer matches the new level.
                values.put("lastwordid", "");
                values.put("lastrevealed", "");
                values.put("lastwordletter", "");
                values.put("lastwordchoices", "");
                values.put("lastwordallchoices", "");
                values.put("parseobjectid", parseobjectid);

                // The condition lets an update only move progress forward: the stored level is
                // lower, or the same level with a lower sublevel. An equal or further-ahead row is
                // left as it is.
                int rowsAffected = dbWritable.update(
                        "playerpacks",
                        values,
                        "playerid = ? AND packid = ? AND (level < ? OR (level = ? AND sublevel < ?))",
                        new String[]{
                                String.valueOf(playerid),
                                String.valueOf(packid),
                                String.valueOf(level),
                                String.valueOf(level),
                                String.valueOf(sublevel)
                        }
                );
                // Zero affected rows means either there is no row for this player and pack, or the
                // stored row is already at or past this progress. In both cases an insert is
                // attempted, with playerid added because the update matched on it rather than
                // setting it.
                if (rowsAffected == 0) {
                    values.put("playerid", playerid);
                    dbWritable.insert("playerpacks", null, values);
                }

                // Dates are compared one row at a time, so input order does not matter. A null
                // updatedate throws here.
                if (updateddate.after(latestDate)) {
                    latestDate = updateddate;
                }

            }

        }
        catch (Throwable e) {
            Crashlytics.logException(e);
        }
        finally {
            // The transaction is marked successful even after an exception, so rows written before
            // the failure are committed. The isOpen check avoids calling into a closed database.
            if (dbWritable != null && dbWritable.isOpen()) {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return latestDate;

    }

    /**
     * Parses a string such as "12-7,15-3" into packid and total sublevel pairs and upserts them
     * the same way. It returns the result of the last update or insert, or 0 for null or empty
     * input.
     */
    public int updatePlayerPacksFromString(int playerid, String playerPacks) {

        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPacksFromString | " + playerPacks);

        int result = 0;

        if (playerPacks == null || playerPacks.equals("")) {
            return result;
        }

        // Each comma-separated item is handled on its own, and its own catch means one bad item
        // does not stop the others.
        String[] packs = playerPacks.split(",");

        Date latestDate = new Date(0);

        SQLiteDatabase dB = null;

        try {
            // Unlike the other methods, this one opens its own writable handle instead of using
            // dbWritable.
            dB = this.getWritableDatabase();

            dB.beginTransaction();

            for (String pack : packs) {
                ContentValues values = new ContentValues();

                try {
                    String[] packdetails = pack.split("-");
                    // An empty pack id, for example from a trailing comma, is skipped. A missing
                    // "-part" throws ArrayIndexOutOfBounds, which the inner catch takes.
                    if (!packdetails[0].equals("")) {
                        int packid = Integer.valueOf(packdetails[0]);
                        int totalsublevel = Integer.valueOf(packdetails[1]);
                        // There are five sublevels per level, and totalsublevel / 5 is integer
                        // division, so floor has nothing left to round. For example, 12 gives
                        // level 3 and sublevel 2, and 10 gives level 3 and sublevel 0.
                        int level = (int)(Math.floor(totalsublevel / 5) + 1);
                        int sublevel = totalsublevel - ((level-1) * 5);

                        Log.d(TAG, "updatePlayerPacksFromString | Add Player Pack ID: " + packid + " | Level: " + level + " | Sublevel: " + sublevel);

                        // Set the row values
                        values.put("packid", packid);
                        values.put("level", level);
                        values.put("sublevel", sublevel);
                        values.put("previouslevel", level);
                        values.put("lastwordid", "");
                        values.put("lastrevealed", "");
                        values.put("lastwordletter", "");
                        values.put("lastwordchoices", "");
                        values.put("lastwordallchoices", "");

                        result = dB.update(
                                "playerpacks",
                                values,
                                "playerid = ? AND packid = ? AND (level < ? OR (level = ? AND sublevel < ?))",
                                new String[]{
                                        String.valueOf(playerid),
                                        String.valueOf(packid),
                                        String.valueOf(level),
                                        String.valueOf(level),
                                        String.valueOf(sublevel)
                                }
                        );
                        // On insert the result becomes the new row id, or -1 if the insert fails,
                        // instead of an affected-row count.
                        if (result == 0) {
                            values.put("playerid", playerid);
                            result = (int)dB.insert("playerpacks", null, values);
                        }
                    }
                }
                catch (Throwable e) {
                    Crashlytics.logException(e);
                }

            }

        }
        catch (Throwable e) {
            Crashlytics.logException(e);
        }
        finally {
            if (dB != null && dB.isOpen()) {
                dB.setTransactionSuccessful();
                dB.endTransaction();
            }
        }

        return result;

    }

    /**
     * Replaces catalogue rows by primary key and returns false if any step throws. Rows written
     * before the throw are still committed by the finally block.
     */
    public Boolean addPacks(Pack[] packs) {

        Crashlytics.log(Log.DEBUG, TAG, "addPacks");

        try {

            dbWritable.beginTransaction();

            // This is the same as index < packs.length. An empty array loops zero times and
            // returns true.
            for (int index = 0; index <= packs.length-1; index++) {
                Pack pack = packs[index];
                ContentValues values = new ContentValues();
                values.put("id", pack.getId());
                values.put("name", pack.getName());
                values.put("title", pack.getTitle());
                values.put("navtitle", pack.getNavTitle());
                values.put("description", pack.getDescription());
                values.put("category_id", pack.getCategoryID());
                values.put("categoryname", pack.getCategoryName());
                values.put("purchasetype", pack.getPurchaseType());
                values.put("coins", pack.getCoins());
                values.put("pgroup", pack.getGroup());
                values.put("highlight", pack.getHighlight());
                values.put("iapprice", pack.getIAPPrice());
                values.put("iapproductidentifier", pack.getIAPProductIdentifier());
                values.put("keywords", pack.getKeywords());
                values.put("priority", pack.getPriority());
                values.put("publish", pack.getPublish());
                values.put("publishv2", pack.getPublishV2());
                values.put("visible", pack.getVisible());

                values.put("version", pack.getVersion());

                // CONFLICT_REPLACE drops an existing row with the same id and writes the new one,
                // so columns not put here fall back to their defaults.
                dbWritable.insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }


            // The finally block still runs after this return, so the transaction is ended before
            // the caller sees true.
            return true;
        }
        catch (Throwable e) {
            Crashlytics.logException(e);
            return false;
        }
        finally {
            if (dbWritable != null && dbWritable.isOpen()) {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

    }

    /**
     * Empties the packs table inside a transaction. Failures from DELETE are ignored, and the
     * transaction is still committed.
     */
    public void resetStorePacks() {

        Crashlytics.log(Log.DEBUG, TAG, "resetStorePacks");

        try {
            dbWritable.beginTransaction();

            dbWritable.execSQL("DELETE FROM packs");
        }
        catch (Throwable ignored) {}

        dbWritable.setTransactionSuccessful();
        dbWritable.endTransaction();
    }

    /**
     * Changes only purchasetype for one pack id. A missing id updates nothing, and no error is
     * reported.
     */
    public void updateParsePackPurchaseType(int packid, int purchasetype) {

        Crashlytics.log(Log.DEBUG, TAG, "updateParsePackPurchaseType");

        try {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("purchasetype", purchasetype);

            dbWritable.update(
                    "packs",
                    values,
                    "id = ?",
                    new String[] { String.valueOf(packid) }
            );
        }
        catch (Throwable ignored) {}

        if (dbWritable != null && dbWritable.isOpen()) {
            dbWritable.setTransactionSuccessful();
            dbWritable.endTransaction();
        }

    }


    /**
     * Builds catalogue rows from store data filtered for this country, language and app version.
     * The returned date is always the epoch.
     */
    public Date addStorePacks(List<HashMap<String, Object>> parsePacks, String country, String lang, int minappver) {

        Crashlytics.log(Log.DEBUG, TAG, "addStorePacks");

        Date latestDate = new Date(0);

        try {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

            long featuredpackid = 0;
            // A featured pack id of 0 means none is stored.
            if (settings.contains("featuredpackid")) {
                featuredpackid = settings.getLong("featuredpackid", 0);
            }
            Log.d(TAG, "addStorePacks | Featured Pack ID: " + featuredpackid);

            dbWritable.beginTransaction();

            // Set the lang to the Parse column extension
            String langcode = lang;
            String langvarient = lang;
            // English users in the US and Canada share the "enus" field suffix and the "en-us"
            // language code. Every other lang is used as it stands.
            if (lang.equals("en") && (country.equals("us") || country.equals("ca"))) {
                // Don't seperate US and CA
                langvarient = "enus";
                langcode = "en-us";
            }

            String manf = Build.MANUFACTURER;

            Log.d(TAG, "addStorePacks | Device Manufacturer: " + manf);
            Log.d(TAG, "addStorePacks | Lang Varient: " + langvarient);
            Log.d(TAG, "addStorePacks | Packs in insert: " + parsePacks.size());

            for (int index = 0; index < parsePacks.size(); index++) {
                HashMap pack = parsePacks.get(index);
                // Entries without "packId" are skipped entirely.
                if (pack.containsKey("packId")) {
                    ContentValues values = new ContentValues();
                    values.put("id", (int)pack.get("packId"));
                    // A localised value is used only when it is present and non-empty. Otherwise
                    // the plain field is used, and if that is missing too, an empty string.
                    if (pack.containsKey(langvarient + "_name")) {
                        if (pack.get(langvarient + "_name").toString().length() > 0) {
                            values.put("name", (String)pack.get(langvarient + "_name"));
                        }
                        else if (pack.containsKey("name")) {
                            values.put("name", (String)pack.get("name"));
                        }
                        else {
                            values.put("name", "");
                        }
                    }
                    else if (pack.containsKey("name")) {
                        values.put("name", (String)pack.get("name"));
                    }
                    else {
                        values.put("name", "");
                    }
                    if (pack.containsKey(langvarient + "_title")) {
                        if (pack.get(langvarient + "_title").toString().length() > 0) {
                            values.put("title", (String)pack.get(langvarient + "_title"));
                        }
                        else if (pack.containsKey("title")) {
                            values.put("title", (String)pack.get("title"));
                        }
                        else {
                            values.put("title", "");
                        }
                    }
                    else if (pack.containsKey("title")) {
                        values.put("title", (String)pack.get("title"));
                    }
                    else {
                        values.put("title", "");
                    }
                    values.put("navtitle", "");
                    if (pack.containsKey(langvarient + "_description")) {
                        if (pack.get(langvarient + "_description").toString().length() > 0) {
                            values.put("description", (String)pack.get(langvarient + "_description"));
                        }
                        else if (pack.containsKey("description")) {
                            values.put("description", (String)pack.get("description"));
                        }
                        else {
                            values.put("description", "");
                        }
                    }
                    else if (pack.containsKey("description")) {
                        values.put("description", (String)pack.get("description"));
                    }
                    else {
                        values.put("description", "");
                    }

                    // Add the home screen position
                    int packrowposition = 0;
                    if (pack.containsKey("rowNum")) {
                        packrowposition = (int)pack.get("rowNum");
                    }
                    // Promote the featured pack
                    if (featuredpackid == (int)pack.get("packId")) {
                        packrowposition = 1;
                    }
                    values.put("category_id", packrowposition); // rownum
                    int packcolposition = 0;
                    if (pack.containsKey("colNum")) {
                        packcolposition = (int)pack.get("colNum");
                    }
                    // Promote the featured pack
                    if (featuredpackid == (int)pack.get("packId")) {
                        packcolposition = 1;
                    }
                    values.put("priority", packcolposition); // colnum
                    Log.d(TAG, "addStorePacks | rowNum: " + packrowposition + " | colNum: " + packcolposition);

                    values.put("categoryname","");

                    int purchasetype = 0;
                    if (pack.containsKey("purchaseType")) {
                        purchasetype = (int)pack.get("purchaseType");
                    }
                    // Promote the featured pack
                    if (featuredpackid == (int)pack.get("packId")) {
                        purchasetype = 0;
                    }
                    values.put("purchasetype", purchasetype);
                    values.put("coins", pack.containsKey("coins") ? (int)pack.get("coins"): 0);
                    values.put("pgroup", 0);
                    values.put("highlight", 0);
                    values.put("iapprice", 0.00);
                    values.put("iapproductidentifier", "");
                    values.put("keywords", "");
                    values.put("publish", 0);

                    String pubavailable = "";
                    if (pack.containsKey("regionPublishAvailable")) {
                        pubavailable = (String)pack.get("regionPublishAvailable");
                    }
                    String pubdenied = "";
                    if (pack.containsKey("regionPublishDenied")) {
                        pubdenied = (String)pack.get("regionPublishDenied");
                    }

                    // A pack that needs a newer app than minappver is never published, whatever
                    // its region lists say.
                    Boolean apppublish = true;
                    if (pack.containsKey("minappversion")) {
                        if (minappver < (int)pack.get("minappversion")) {
                            apppublish = false;
                        }
                    }

                    // The region lists are matched by substring, so a country code that appears
                    // inside another entry also counts.
                    if (apppublish && (pubavailable.contains(country) || pubavailable.contains("any")) && !(pubdenied.contains(country) && pubdenied.contains("any"))) {
                        values.put("publishv2", 1);
                        Log.d(TAG, "addStorePacks | Published");
                    }
                    else {
                        values.put("publishv2", 0);
                        Log.d(TAG, "addStorePacks | Not published");
                    }

                    boolean visible = false;
                    String langAvailable = "";
                    if (pack.containsKey("languageAvailable")) {
                        langAvailable = (String)pack.get("languageAvailable");
                    }
                    // A key that is present but holds null leaves "visible" unset in the row. An
                    // empty or absent list gives 0.
                    if (langAvailable != null) {
                        // The list must end each code with a comma. For example, "en-us,fr,"
                        // matches "fr" but "en-us,fr" does not.
                        if (langAvailable.contains(langcode + ",")) {
                            values.put("visible", 1);
                            visible = true;
                        }
                        else {
                            values.put("visible", 0);
                            visible = false;
                        }
                    }

                    App.getInstance().logAppEvent("firebase","aPP | " + (int)pack.get("packId") + "/" + apppublish + "/" + pubavailable + "/" + pubavailable + "/"  + pubdenied + "/" + pubdenied + "/" + visible + "/" + packrowposition + "/" + packcolposition);

                    values.put("version", 1);

                    // This stores null when "recommendations" is absent.
                    values.put("recommendations", (String)pack.get("recommendations"));

                    // The promo columns are set only when both the link and the image are present,
                    // so neither is ever written alone.
                    if (pack.containsKey("promourl") && pack.containsKey("promourlimage")) {
                        values.put("promourl", (String)pack.get("promourl"));
                        values.put("promourlimage", (String)pack.get("promourlimage"));
                    }

                    dbWritable.insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                }

            }

        }
        catch (Throwable e) {
            Log.d(TAG, "addStorePacks | " + e.getLocalizedMessage());
            Crashlytics.logException(e);
        }
        finally {
            if (dbWritable != null && dbWritable.isOpen()) {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return latestDate;

    }

    /**
     * This is the same mapping as addStorePacks but for cached maps. It has no featured-pack
     * override, no minimum-version check, and only US English maps to "enus". Values are read with
     * toString(), so non-String types are accepted.
     */
    public Date addCachePacks(List<Map<String, Object>> cachePacks, String country, String lang) {

        Crashlytics.log(Log.DEBUG, TAG, "addCachePacks");

        Date latestDate = new Date(0);

        try {

            dbWritable.beginTransaction();

            // Set the lang to the Parse column extension
            String langcode = lang;
            String langvarient = lang;
            if (lang.equals("en") && (country.equals("us"))) {
                langvarient = "enus";
                langcode = "en-us";
            }

            String manf = Build.MANUFACTURER;

            Log.d(TAG, "addParsePacks | Device Manufacturer: " + manf);
            Log.d(TAG, "addParsePacks | Lang Varient: " + langvarient);
            Log.d(TAG, "addParsePacks | Packs in insert: " + cachePacks.size());

            for (int index = 0; index < cachePacks.size(); index++) {
                Map pack = cachePacks.get(index);
                if (pack.containsKey("packId")) {
                    ContentValues values = new ContentValues();
                    values.put("id", (int)pack.get("packId"));
                    if (pack.containsKey(langvarient + "_name")) {
                        if (pack.get(langvarient + "_name").toString().length() > 0) {
                            values.put("name", pack.get(langvarient + "_name").toString());
                        }
                        else if (pack.containsKey("name")) {
                            values.put("name", pack.get("name").toString());
                        }
                        else {
                            values.put("name", "");
                        }
                    }
                    else if (pack.containsKey("name")) {
                        values.put("name", pack.get("name").toString());
                    }
                    else {
                        values.put("name", "");
                    }
                    if (pack.containsKey(langvarient + "_title")) {
                        if (pack.get(langvarient + "_title").toString().length() > 0) {
                            values.put("title", pack.get(langvarient + "_title").toString());
                        }
                        else if (pack.containsKey("title")) {
                            values.put("title", pack.get("title").toString());
                        }
                        else {
                            values.put("title", "");
                        }
                    }
                    else if (pack.containsKey("title")) {
                        values.put("title", pack.get("title").toString());
                    }
                    else {
                        values.put("title", "");
                    }
                    values.put("navtitle", "");
                    if (pack.containsKey(langvarient + "_description")) {
                        if (pack.get(langvarient + "_description").toString().length() > 0) {
                            values.put("description", pack.get(langvarient + "_description").toString());
                        }
                        else if (pack.containsKey("description")) {
                            values.put("description", pack.get("description").toString());
                        }
                        else {
                            values.put("description", "");
                        }
                    }
                    else if (pack.containsKey("description")) {
                        values.put("description", pack.get("description").toString());
                    }
                    else {
                        values.put("description", "");
                    }
                    values.put("category_id", pack.containsKey("rowNum") ? (int)pack.get("rowNum"): 0); // rownum
                    values.put("priority", pack.containsKey("colNum") ? (int)pack.get("colNum"): 0); // colnum
                    values.put("categoryname","");
                    values.put("purchasetype", pack.containsKey("purchaseType") ? (int)pack.get("purchaseType"): 0);
                    values.put("coins", pack.containsKey("coins") ? (int)pack.get("coins"): 0);
                    values.put("pgroup", 0);
                    values.put("highlight", 0);
                    values.put("iapprice", 0.00);
                    values.put("iapproductidentifier", "");
                    values.put("keywords", "");
                    values.put("publish", 0);

                    String pubavailable = "";
                    if (pack.containsKey("regionPublishAvailable")) {
                        pubavailable = pack.get("regionPublishAvailable").toString();
                    }
                    String pubdenied = "";
                    if (pack.containsKey("regionPublishDenied")) {
                        pubdenied = pack.get("regionPublishDenied").toString();
                    }

                    // Publishing follows the same substring region test as addStorePacks, written
                    // as nested branches.
                    if (pubavailable.contains(country) || pubavailable.contains("any")) {
                        if (pubdenied.contains(country) && pubdenied.contains("any")) {
                            values.put("publishv2", 0);
                        }
                        else {
                            values.put("publishv2", 1);
                        }
                    }
                    else {
                        values.put("publishv2", 0);
                    }

                    String langAvailable = "";
                    if (pack.containsKey("languageAvailable")) {
                        langAvailable = pack.get("languageAvailable").toString();
                    }
                    if (langAvailable != null) {
                        if (langAvailable.contains(langcode + ",")) {
                            values.put("visible", 1);
                        }
                        else {
                            values.put("visible", 0);
                        }
                    }

                    values.put("version", 1);

                    // A "hidden" key forces visible to 0 whatever its value, overriding the
                    // language check above. This works only because it runs after that check.
                    if (pack.containsKey("hidden")) {
                        values.put("visible", 0);
                    }

                    dbWritable.insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                }

            }

        }
        catch (Throwable e) {
            Log.d(TAG, "addParsePacks | " + e.getLocalizedMessage());
            Crashlytics.logException(e);
        }
        finally {
            if (dbWritable != null && dbWritable.isOpen()) {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return latestDate;

    }

}
