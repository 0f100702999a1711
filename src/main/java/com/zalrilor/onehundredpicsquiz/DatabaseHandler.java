/*
 * Keeps the quiz app's local SQLite store and its pack folders on disk in step. One
 * DatabaseHandler is built by getInstance; its constructor loads an AES key and then opens a
 * writable connection, dbWritable, which almost every method shares. Small update methods keep
 * player, coin, friend and pack-progress rows. importPack and importWSPack unzip a pack archive
 * into a folder, encrypting every entry except the config files, then parse droidpack.xml into
 * quizpacks, quizpackquestions, quizpackquestionwords and wspuzzle. Progress goes out and comes
 * back as a "packid-score-0" list, where score is (level-1)*5+sublevel. Most failures are logged
 * to Crashlytics and swallowed, so callers get 0, empty lists or half-filled objects instead of
 * exceptions.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * getInstance stores the first instance built and hands it out from then on, because the
 * constructor is private. The instance owns the AES ciphers used for pack media and the single
 * connection dbWritable. Any new method should use that connection and end every transaction it
 * begins, because a transaction left open on it stays open for every later call.
 */
public final class DatabaseHandler extends SQLiteOpenHelper{

    /**
     * SQLiteOpenHelper stores this number in the database file. When a device holds a lower
     * number, opening the connection in the constructor runs onUpgrade with the stored value. A
     * fresh install runs onCreate instead.
     */
    private static final int DATABASE_VERSION = 6; //current version
    /**
     * File name passed to SQLiteOpenHelper, so every table below lives in one database file of
     * this name.
     */
    private static final String DATABASE_NAME = "100PICS";

    /**
     * The SQL in onCreate, onUpgrade and the query methods spells every table and column name as a
     * literal and never reads these constants. Renaming a constant therefore changes nothing in
     * the schema; a real rename must be made in the literals and in an onUpgrade step.
     */
    private static final String TABLE_PLAYERS = "players";
    private static final String KEY_PLAYER_ID = "id";
    private static final String KEY_PLAYER_FID = "fid";
    private static final String KEY_PLAYER_NAME = "name";
    private static final String KEY_PLAYER_FIRSTNAME = "firstname";
    private static final String KEY_PLAYER_LASTNAME = "lastname";
    private static final String KEY_PLAYER_GENDER = "gender";
    private static final String KEY_PLAYER_COINS = "coins";
    private static final String KEY_PLAYER_SCORE = "score";
    private static final String KEY_PLAYER_ACTIVE = "active";
    private static final String KEY_PLAYER_PACKSLOTS = "packslots";
    private static final String KEY_PLAYER_PACKTOKENS = "packtokens";
    private static final String KEY_PLAYER_PACKTOKENSV2 = "packtokensv2";
    private static final String KEY_PLAYER_XP = "xp";
    private static final String KEY_PLAYER_PREVIOUSXP = "previousxp";
    private static final String KEY_PLAYER_HAMMERS = "hammers";
    private static final String KEY_PLAYER_ADDFIRSTHINTS = "addfirsthints";
    private static final String KEY_PLAYER_ADDRANDOMHINTS = "addrandomhints";
    private static final String KEY_PLAYER_REMOVELETTERHINTS = "removeletterhints";

    private static final String TABLE_PLAYER_PACKS = "playerpacks";
    private static final String KEY_PLAYER_PACKS_PLAYERID = "playerid";
    private static final String KEY_PLAYER_PACKS_PACKID = "packid";
    private static final String KEY_PLAYER_PACKS_LEVEL = "level";
    private static final String KEY_PLAYER_PACKS_SUBLEVEL = "sublevel";
    private static final String KEY_PLAYER_PACKS_PREVIOUSLEVEL = "previouslevel";
    private static final String KEY_PLAYER_PACKS_LASTWORDID = "lastwordid";
    private static final String KEY_PLAYER_PACKS_LASTREVEALED = "lastrevealed";
    private static final String KEY_PLAYER_PACKS_LASTWORDLETTERS = "lastwordletter";
    private static final String KEY_PLAYER_PACKS_LASTWORDCHOICES = "lastwordchoices";
    private static final String KEY_PLAYER_PACKS_LASTWORDALLCHOICES = "lastwordallchoices";
    private static final String KEY_PLAYER_PACKS_LASTPLAYTIMESTAMP = "lastplaytimestamp";
    private static final String KEY_PLAYER_PACKS_PARSEOBJECTID = "parseobjectid";
    private static final String KEY_PLAYER_PACKS_NEWLEVEL = "newlevel";
    private static final String KEY_PLAYER_PACKS_NEWLEVELPROGRESS = "newlevelprogress";

    private static final String TABLE_PLAYER_COINS = "playercoins";
    private static final String KEY_PLAYER_COINS_PLAYERID  = "playerid";
    private static final String KEY_PLAYER_COINS_PURCHASEAMOUNT  = "purchaseamount";
    private static final String KEY_PLAYER_COINS_AMOUNT  = "amount";

    private static final String TABLE_FRIENDS = "friends";
    private static final String KEY_FRIEND_NAME  = "name";
    private static final String KEY_FRIEND_FIRSTNAME  = "firstname";
    private static final String KEY_FRIEND_LASTNAME  = "lastname";
    private static final String KEY_FRIEND_GENDER  = "gender";
    private static final String KEY_FRIEND_SCORE  = "score";
    private static final String KEY_FRIEND_PARSEOBJECTID  = "parseobjectid";

    private static final String TABLE_FRIEND_PACKS = "friendpacks";
    private static final String KEY_FRIEND_FID = "fid";
    private static final String KEY_FRIEND_PLAYERFID = "playerfid";
    private static final String KEY_FRIEND_PACKS_FID = "fid";
    private static final String KEY_FRIEND_PACKS_PLAYERID = "playerfid";
    private static final String KEY_FRIEND_PACKS_PACKID = "packid";
    private static final String KEY_FRIEND_PACKS_LEVEL = "level";
    private static final String KEY_FRIEND_PACKS_SUBLEVEL = "sublevel";
    private static final String KEY_FRIEND_PACKS_SCORE = "score";
    private static final String KEY_FRIEND_PACKS_FRIENDPARSEOBJECTID = "friendparseobjectid";

    private static final String TABLE_PACKS = "packs";
    private static final String KEY_PACKS_ID = "id";
    private static final String KEY_PACKS_NAME = "name";
    private static final String KEY_PACKS_TITLE = "title";
    private static final String KEY_PACKS_NAVTITLE = "navtitle";
    private static final String KEY_PACKS_DESCRIPTION = "description";
    private static final String KEY_PACKS_CATEGORY_ID = "category_id";
    private static final String KEY_PACKS_CATEGORYNAME = "categoryname";
    private static final String KEY_PACKS_PURCHASETYPE = "purchasetype";
    private static final String KEY_PACKS_COINS = "coins";
    private static final String KEY_PACKS_GROUP = "pgroup";
    private static final String KEY_PACKS_HIGHLIGHT = "highlight";
    private static final String KEY_PACKS_IAPPRICE = "iapprice";
    private static final String KEY_PACKS_IAPPRODUCTIDENTIFIER = "iapproductidentifier";
    private static final String KEY_PACKS_KEYWORDS = "keywords";
    private static final String KEY_PACKS_PRIORITY = "priority";
    private static final String KEY_PACKS_PUBLISH = "publish";
    private static final String KEY_PACKS_PUBLISHV2 = "publishv2";
    private static final String KEY_PACKS_VISIBLE = "visible";
    private static final String KEY_PACKS_VERSION = "version";
    private static final String KEY_PACKS_RECOMMENDATIONS = "recommendations";
    private static final String KEY_PACKS_PROMOURL = "promourl";
    private static final String KEY_PACKS_PROMOURLIMAGE = "promourlimage";

    private static final String TABLE_QUIZ_PACKS = "quizpacks";
    private static final String KEY_QUIZ_PACKS_ID = "id";
    private static final String KEY_QUIZ_PACKS_NAME = "name";
    private static final String KEY_QUIZ_PACKS_LANGID = "langid";
    private static final String KEY_QUIZ_PACKS_TITLE = "title";
    private static final String KEY_QUIZ_PACKS_NAVTITLE = "navtitle";
    private static final String KEY_QUIZ_PACKS_VERSION = "version";

    private static final String TABLE_QUIZ_PACK_QUESTIONS = "quizpackquestions";
    private static final String KEY_QUIZ_PACK_QUESTIONS_PACKID = "packid";
    private static final String KEY_QUIZ_PACK_QUESTIONS_WORDID = "wordid";
    private static final String KEY_QUIZ_PACK_QUESTIONS_LEVEL = "level";
    private static final String KEY_QUIZ_PACK_QUESTIONS_IMAGEFILE = "imagefile";
    private static final String KEY_QUIZ_PACK_QUESTIONS_WORD = "word";
    private static final String KEY_QUIZ_PACK_QUESTIONS_COLUMNS = "columns";
    private static final String KEY_QUIZ_PACK_QUESTIONS_ROWS = "rows";
    private static final String KEY_QUIZ_PACK_QUESTIONS_ANSWERED = "answered";
    private static final String KEY_QUIZ_PACK_QUESTIONS_PRODUCTLINK = "productlink";
    private static final String KEY_QUIZ_PACK_QUESTIONS_PRODUCTLINKDESCRIPTION = "productlinkdescription";
    private static final String KEY_QUIZ_PACK_QUESTIONS_PRODUCTLINKIMAGEURL = "productlinkimageurl";
    private static final String KEY_QUIZ_PACK_QUESTIONS_PRODUCTLINKCAPTION = "productlinkcaption";
    private static final String KEY_QUIZ_PACK_QUESTIONS_PRODUCTLINKSTOREIMAGEURL = "productlinkstoreimageurl";

    private static final String TABLE_QUIZ_PACK_QUESTION_WORDS = "quizpackquestionwords";
    private static final String KEY_QUIZ_PACK_QUESTION_WORDS_PACKID = "packid";
    private static final String KEY_QUIZ_PACK_QUESTION_WORDS_WORDID = "wordid";
    private static final String KEY_QUIZ_PACK_QUESTION_WORDS_LANGID = "langid";
    private static final String KEY_QUIZ_PACK_QUESTION_WORDS_WORD = "word";

    private static final String TABLE_LOG = "log";
    private static final String KEY_LOG_ID = "id";
    private static final String KEY_LOG_TYPE = "type";
    private static final String KEY_LOG_FID = "fid";
    private static final String KEY_LOG_PACKID = "packid";
    private static final String KEY_LOG_TIMESTAMP = "timestamp";
    private static final String KEY_LOG_COINS = "coins";
    private static final String KEY_LOG_VALUE = "value";
    private static final String KEY_LOG_EXTRAVALUE = "extravalue";
    private static final String KEY_LOG_EXTRAVALUE2 = "extravalue2";
    private static final String KEY_LOG_EXTRAVALUE3 = "extravalue3";

    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String KEY_NOTIFICATIONS_ID = "id";
    private static final String KEY_NOTIFICATIONS_TYPE = "type";
    private static final String KEY_NOTIFICATIONS_PLAYERFID = "playerfid";
    private static final String KEY_NOTIFICATIONS_FROMFID = "fromfid";
    private static final String KEY_NOTIFICATIONS_FROMNAME = "fromname";
    private static final String KEY_NOTIFICATIONS_TIMESTAMP = "timestamp";
    private static final String KEY_NOTIFICATIONS_PACKID = "packid";
    private static final String KEY_NOTIFICATIONS_PACKTITLE = "packtitle";
    private static final String KEY_NOTIFICATIONS_MESSAGE = "message";
    private static final String KEY_NOTIFICATIONS_COINS = "coins";
    private static final String KEY_NOTIFICATIONS_STATUS = "status";
    private static final String KEY_NOTIFICATIONS_REQUESTID = "requestid";

    private static final String TABLE_WSPUZZLE = "wspuzzle";
    private static final String KEY_WSPUZZLE_PACKID = "packid";
    private static final String KEY_WSPUZZLE_LEVEL = "level";
    private static final String KEY_WSPUZZLE_GRID = "grid";
    private static final String KEY_WSPUZZLE_WORDIDS = "wordids";
    private static final String KEY_WSPUZZLE_OBJECTS = "objects";

    /**
     * Default tag for Log and Crashlytics messages; a few calls use fixed tags such as
     * "DatabaseHandler-addPlayerPack" instead.
     */
    private static String TAG = "DatabaseHandler";

    /**
     * Set by the first getInstance call and never cleared. The application context and the key
     * loaded at that moment stay in use for the life of the process.
     */
    private static DatabaseHandler mInstance = null;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * loadKey builds and initialises both ciphers with the same key. importPack and importWSPack
     * write through encipher when they store encrypted pack entries. A Cipher holds state between
     * calls, so only one stream at a time may write through encipher.
     */
    private Cipher decipher;
    private Cipher encipher;
    /**
     * AES key that loadKey reads from pics.dat, or generates and writes there on first run. Media
     * encrypted with it can only be turned back with the same key, so replacing pics.dat leaves
     * earlier pack files unreadable.
     */
    private Key key;

    /**
     * The connection most methods use, opened in the constructor. getPlayerCompletedPackCount
     * overwrites this field with getReadableDatabase(), and updatePlayerPack uses it from the
     * executor thread, so it is shared across threads as well as across methods.
     */
    SQLiteDatabase dbWritable = null;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Static executor behind updatePlayerPack. Because it is static it is not tied to any one
     * instance, and nothing in this class shuts it down.
     */
    private static final Executor PLAYER_PACK_UPDATES = Executors.newSingleThreadExecutor();

    final com.zalrilor.onehundredpicsquiz.DatabaseHandler dbHandler = this;

    /**
     * loadKey runs first so the ciphers exist before any pack can be imported. getWritableDatabase
     * then opens the file, running onCreate on a first install or onUpgrade when the stored
     * version is below the one passed in. loadKey reaches files through App.getContext(), not
     * through the context argument.
     */
    private DatabaseHandler(Context context, String name, int version) {
        super(context, name, null, version);
        loadKey();
        dbWritable = getWritableDatabase();
    }

    /**
     * Builds the singleton lazily from the application context, so passing an Activity does not
     * keep that Activity alive. Later calls ignore their context argument and return the stored
     * instance.
     */
    public static DatabaseHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHandler(context.getApplicationContext(), DATABASE_NAME, DATABASE_VERSION);
        }
        return mInstance;
    }

    /**
     * Builds every table at the current schema in one pass. Each CREATE follows a DROP TABLE IF
     * EXISTS, so running this on a database that already has the tables wipes their rows.
     * Table-level UNIQUE ... ON CONFLICT IGNORE clauses turn a duplicate insert into a silent
     * no-op instead of an error, and several methods below depend on that.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS players");
        db.execSQL("CREATE TABLE players(id INTEGER,fid TEXT,name TEXT,firstname TEXT,lastname TEXT,gender TEXT,coins INTEGER,score INTEGER,active INTEGER,packslots INTEGER,packtokens INTEGER, packtokensv2 INTEGER,xp INTEGER, previousxp INTEGER,hammers INTEGER, addfirsthints INTEGER,addrandomhints INTEGER, removeletterhints INTEGER)");

        db.execSQL("DROP TABLE IF EXISTS playerpacks");
        // UNIQUE(playerid,packid) ON CONFLICT IGNORE keeps one progress row per player and pack. A
        // second insert for the same pair leaves the first row untouched. This is why
        // updatePlayerPacks and updatePlayerPacksFromString can try an insert after an update that
        // matched nothing.
        db.execSQL("CREATE TABLE playerpacks(playerid INTEGER,packid INTEGER,level INTEGER,sublevel INTEGER,previouslevel INTEGER,lastwordid INTEGER,lastrevealed TEXT,lastwordletter TEXT,lastwordchoices TEXT,lastwordallchoices TEXT,lastplaytimestamp INTEGER,parseobjectid TEXT,newlevel INTEGER,newlevelprogress INTEGER, UNIQUE(playerid,packid) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS playercoins");
        // One row per player and purchase amount. purchasePlayerCoins adds to amount when the same
        // purchase size repeats, and spendPlayerCoins drains the rows from the largest
        // purchaseamount down.
        db.execSQL("CREATE TABLE playercoins(playerid INTEGER,purchaseamount INTEGER,amount INTEGER, UNIQUE(playerid,purchaseamount) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS friends");
        // UNIQUE(playerfid,fid) ON CONFLICT IGNORE stores each friend once per player. addFriends
        // depends on this so that it counts only rows that were really new.
        db.execSQL("CREATE TABLE friends(fid TEXT,playerfid TEXT,name TEXT,firstname TEXT,lastname TEXT,gender TEXT,score INTEGER,parseobjectid TEXT, UNIQUE(playerfid,fid) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS friendpacks");
        // Friend progress is unique per friendparseobjectid and packid, so a repeated insert for
        // the same pair is ignored.
        db.execSQL("CREATE TABLE friendpacks(fid TEXT,playerfid INTEGER,packid INTEGER,level INTEGER,sublevel INTEGER,score INTEGER,friendparseobjectid TEXT, UNIQUE(friendparseobjectid,packid) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS packs");
        // id is the primary key. addPacks, addStorePacks and addCachePacks use CONFLICT_REPLACE on
        // it to overwrite a pack row that has the same id instead of adding a second row.
        db.execSQL("CREATE TABLE packs(id INTEGER PRIMARY KEY,name TEXT,title TEXT,navtitle TEXT,description TEXT,category_id INTEGER,categoryname TEXT,purchasetype INTEGER,coins INTEGER,pgroup INTEGER,highlight TEXT,iapprice TEXT,iapproductidentifier TEXT,keywords TEXT,priority INTEGER,publish INTEGER,publishv2 INTEGER,visible INTEGER,version INTEGER,recommendations TEXT,promourl TEXT,promourlimage TEXT)");

        db.execSQL("DROP TABLE IF EXISTS quizpacks");
        db.execSQL("CREATE TABLE quizpacks(id INTEGER,langid TEXT,name TEXT,title TEXT,navtitle TEXT,version INTEGER)");

        db.execSQL("DROP TABLE IF EXISTS quizpackquestions");
        // wordid is the primary key across all packs, so two packs cannot both hold a question
        // with the same wordid. A second insert is rejected: insert returns -1 without throwing,
        // and that question is left out.
        db.execSQL("CREATE TABLE quizpackquestions(wordid INTEGER PRIMARY KEY,packid INTEGER,level INTEGER,imagefile TEXT,word TEXT,columns INTEGER,rows INTEGER,answered INTEGER,productlink TEXT,productlinkdescription TEXT,productlinkimageurl TEXT,productlinkcaption TEXT,productlinkstoreimageurl TEXT)");

        db.execSQL("DROP TABLE IF EXISTS quizpackquestionwords");
        db.execSQL("CREATE TABLE quizpackquestionwords(wordid INTEGER,packid INTEGER,langid TEXT,word TEXT)");

        db.execSQL("DROP TABLE IF EXISTS log");
        // AUTOINCREMENT ids only ever grow. This lets addLog delete uploaded rows with id <= the
        // id it just inserted without touching rows added later.
        db.execSQL("CREATE TABLE log(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type INTEGER,fid TEXT,packid INTEGER,timestamp INTEGER,coins INTEGER,value INTEGER,extravalue TEXT,extravalue2 TEXT,extravalue3 TEXT)");

        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("CREATE TABLE notifications(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type INTEGER,playerfid TEXT,fromfid TEXT,fromname TEXT,timestamp INTEGER,packid INTEGER,packtitle TEXT,message TEXT,coins INTEGER,status INTEGER,requestid TEXT)");

        db.execSQL("DROP TABLE IF EXISTS wspuzzle");
        // The table has no unique constraint. addWSPuzzle keeps one row per pack and level by
        // deleting before it inserts.
        db.execSQL("CREATE TABLE wspuzzle(packid INTEGER,level INTEGER,grid TEXT,objects TEXT)");
    }

    // Upgrade database when version is changed.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch takes one stored version straight to version 6 in a single step, which is
        // why the branches repeat the later changes instead of falling through. For example, a
        // version 4 database gets promourl and promourlimage on packs, the seven new players
        // columns and the two playerpacks columns, but not recommendations, which version 4
        // already has. A stored version with no branch is left unchanged, so a new version needs
        // its own branch and its changes added to every earlier branch.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE players ADD COLUMN packslots INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN packtokens INTEGER; ");
            db.execSQL("ALTER TABLE quizpackquestions ADD COLUMN productlink TEXT; ");
            db.execSQL("ALTER TABLE quizpackquestions ADD COLUMN productlinkdescription TEXT; ");
            db.execSQL("ALTER TABLE quizpackquestions ADD COLUMN productlinkimageurl TEXT; ");
            db.execSQL("ALTER TABLE quizpackquestions ADD COLUMN productlinkcaption TEXT; ");
            db.execSQL("ALTER TABLE quizpackquestions ADD COLUMN productlinkstoreimageurl TEXT; ");
            db.execSQL("CREATE TABLE wspuzzle(packid INTEGER,level INTEGER,grid TEXT,objects TEXT)");
            db.execSQL("ALTER TABLE packs ADD COLUMN recommendations TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourl TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourlimage TEXT; ");
            db.execSQL("ALTER TABLE players ADD COLUMN packtokensv2 INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN xp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN previousxp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN hammers INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addfirsthints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addrandomhints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN removeletterhints INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevel INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevelprogress INTEGER; ");
        } else if (oldVersion == 2) {
            db.execSQL("CREATE TABLE wspuzzle(packid INTEGER,level INTEGER,grid TEXT,objects TEXT)");
            db.execSQL("ALTER TABLE packs ADD COLUMN recommendations TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourl TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourlimage TEXT; ");
            db.execSQL("ALTER TABLE players ADD COLUMN packtokensv2 INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN xp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN previousxp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN hammers INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addfirsthints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addrandomhints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN removeletterhints INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevel INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevelprogress INTEGER; ");
        } else if (oldVersion == 3) {
            db.execSQL("ALTER TABLE packs ADD COLUMN recommendations TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourl TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourlimage TEXT; ");
            db.execSQL("ALTER TABLE players ADD COLUMN packtokensv2 INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN xp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN previousxp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN hammers INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addfirsthints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addrandomhints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN removeletterhints INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevel INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevelprogress INTEGER; ");
        } else if (oldVersion == 4) {
            db.execSQL("ALTER TABLE packs ADD COLUMN promourl TEXT; ");
            db.execSQL("ALTER TABLE packs ADD COLUMN promourlimage TEXT; ");
            db.execSQL("ALTER TABLE players ADD COLUMN packtokensv2 INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN xp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN previousxp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN hammers INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addfirsthints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addrandomhints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN removeletterhints INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevel INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevelprogress INTEGER; ");
        } else if (oldVersion == 5) {
            db.execSQL("ALTER TABLE players ADD COLUMN packtokensv2 INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN xp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN previousxp INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN hammers INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addfirsthints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN addrandomhints INTEGER; ");
            db.execSQL("ALTER TABLE players ADD COLUMN removeletterhints INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevel INTEGER; ");
            db.execSQL("ALTER TABLE playerpacks ADD COLUMN newlevelprogress INTEGER; ");
        }
    }

	/**
	 * Inserts a full players row from the Player. It returns the SQLite row id as an int, -1 when
	 * SQLite rejects the row, or 0 when something threw. players has no key on id, so calling this
	 * twice for one player stores two rows, and getPlayer then reads the first row with active=1.
	 */
	int addPlayer(Player player)
    {
        Crashlytics.log(Log.DEBUG, TAG, "addPlayer");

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

            // insert returns the row id as a long, which is cast to int here; -1 means SQLite
            // refused the row without throwing.
            id = (int)dbWritable.insert("players", null, values);
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);

            id = 0;
        }
        finally
        {
            // setTransactionSuccessful sits in finally, so the transaction commits even after a
            // failure in the try block; a failed insert simply commits nothing. Most writers below
            // repeat this commit-in-finally shape.
            if (dbWritable != null && dbWritable.isOpen())
            {
                dbWritable.setTransactionSuccessful();
                dbWritable.endTransaction();
            }
        }

        return id;
	}

    /**
     * Copies the first players row with active=1 into a new Player. When no such row exists, or
     * the read fails, the Player keeps only what its own constructor gives it. removeAllPlayerData
     * tests getId() == 0 on this result to decide whether it must create a player.
     */
    public Player getPlayer()
    {
        Crashlytics.log(Log.DEBUG, TAG, "getPlayer");

        Player player = null;
        Cursor cursor = null;

        try
        {
            // active=1 is the only filter, so with several active rows the first one SQLite
            // returns is used.
            cursor = dbWritable.query("players", new String[]{"id", "fid", "name", "firstname", "lastname", "gender", "coins", "score", "active", "packtokens", "packslots", "packtokensv2", "xp", "previousxp", "hammers", "addfirsthints", "addrandomhints", "removeletterhints"}, "active=1", null, null, null, null, null);

            player = new Player();

            // The column indexes below follow the order of the column array passed to query, not
            // the table layout; packtokens is read before packslots here.
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();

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
     * Overwrites the coin total with value; it does not add to it. The result is the number of
     * rows the update changed: 1 for an existing player, 0 for an unknown id or a failure. It is
     * not the coin balance.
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
     * Stores value in the packtokens column. As in updatePlayerCoins, the result is the number of
     * rows changed, not the stored value.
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

    /**
     * Sets addfirsthints to value for the player id. Returns the count of changed rows, which is 0
     * when the id is unknown or the update threw.
     */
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

    /**
     * Sets packslots to value. Returns 1 when the player row exists, and 0 otherwise or on error.
     */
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
     * Reads the current coins, adds coinsToAdd and writes the sum back. It returns the number of
     * rows changed, not the new balance. Example: with 150 stored and 50 added, it writes 200 and
     * returns 1. For an unknown id, currentCoins stays 0 and the update matches nothing, so it
     * returns 0. The read runs before, and outside, the transaction that the update opens.
     */
    public int incrementPlayerCoins(int id, int coinsToAdd)
    {
        Crashlytics.log(Log.DEBUG, TAG, "incrementPlayerCoins");

        int coins;
        Cursor cursor = null;

        try
        {
            // id is concatenated straight into the selection. The parameter is an int, so only a
            // number can reach the SQL.
            cursor = dbWritable.query("players", new String[]{"coins"}, "id=" + id, null, null, null, null, null);

            int currentCoins = 0;

            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();

                currentCoins = cursor.getInt(0);
            }

            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("coins", currentCoins + coinsToAdd);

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
     * Records a purchase of purchaseAmount coins in the playercoins row for this player and
     * amount. An existing row has purchaseAmount added to its amount; otherwise a new row starts
     * at purchaseAmount. Example: buying the 500 pack twice leaves one row (playerid, 500, 1000).
     * For an existing row it returns the update's changed-row count. It returns 0 both for a new
     * row and for an error, so the result does not show whether the purchase was stored.
     */
    public int purchasePlayerCoins(int id, int purchaseAmount)
    {
        Crashlytics.log(Log.DEBUG, TAG, "purchasePlayerCoins");

        int value;
        long longValue;

        try
        {
            dbWritable.beginTransaction();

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

                // A new row returns 0, the same value as a failure; the insert's row id is only
                // printed.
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

                // After the transaction ends, a type 3002 entry with value purchaseAmount goes
                // through addLog, which also starts an upload. This happens whenever the database
                // is open, even if the coin write failed.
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
     * Takes amount coins out of the player's playercoins rows, largest purchaseamount first. For
     * each row it draws from, it writes one type 3004 log with value set to that row's
     * purchaseamount and extravalue set to the coins taken. Example: rows 500 (100 left) and 100
     * (300 left), spending 250. The 500 row gives all 100 and drops to 0, leaving 150 owed; the
     * 100 row gives 150 and keeps 150. If the rows hold less than amount in total, every row
     * reaches 0 and the rest is dropped without error. players.coins is not changed here.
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

            // A transaction opens only when there are rows to change. The matching commit is
            // guarded by the same count test, so begin and end stay paired when the result is
            // empty.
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

                    // Rows already at 0 are skipped. Once coinAmount reaches 0, no further rows
                    // are changed or logged.
                    if ((coinValue > 0) && (coinAmount > 0))
                    {
                        int value = 0;

                        GameLog gameLog = new GameLog();
                        gameLog.setType(3004);
                        gameLog.setPackId(pack);
                        gameLog.setTimestamp(timestamp);

                        // A row holding at least what is still owed pays all of it and keeps the
                        // difference. A smaller row is emptied, and its whole balance counts
                        // toward the amount.
                        if (coinValue >= coinAmount)
                        {
                            value = coinValue - coinAmount;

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

            // Logs are written only after the transaction and the cursor are finished, because
            // addLog opens its own transaction on the same connection and reads the whole log
            // table.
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
     * Writes the Player's fields to the row with its id and returns how many rows changed. gender,
     * score and active are not among the values, so those columns keep what is stored whatever the
     * Player holds. An id with no row changes nothing and returns 0.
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
     * Inserts one friends row for playerFid; gender is not written. If this friend is already
     * stored for the same player, the table's UNIQUE(playerfid,fid) ON CONFLICT IGNORE drops the
     * insert. Nothing is returned to tell a new row from an ignored one.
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
     * Inserts each JSON friend object as a friends row for playerFid, all in one transaction. id,
     * name, first_name and last_name are read with optString, which yields an empty string for a
     * missing key. Only inserts that report a row id are counted, so friends already stored for
     * this player, which the UNIQUE clause ignores, are left out of the total. An entry that is
     * not an object throws, stops the loop, and the rows inserted before it are still committed.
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

    /**
     * Lists every friendpacks row whose packid also exists in packs, as fid, pack id, level and
     * sublevel. The query has no player or key filter. A NULL level or sublevel makes
     * Integer.parseInt throw, which ends the list early, but the rows read before it are still
     * returned.
     */
    public List<FriendPack> getFriendsPackDetails(String key)
    {
        Crashlytics.log(Log.DEBUG, TAG, "getFriendsPackDetails");

        List<FriendPack> friendPackList = new ArrayList<FriendPack>();

        Cursor cursor = null;

        try
        {
            cursor = dbWritable.rawQuery("SELECT friendpacks.fid, friendpacks.packid, friendpacks.level, friendpacks.sublevel FROM friendpacks INNER JOIN packs ON friendpacks.packid=packs.id", null);

            if (cursor.moveToFirst())
            {
                FriendPack friendPack = null;

                do
                {
                    friendPack = new FriendPack();
                    friendPack.setFid(cursor.getString(0));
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

        return friendPackList;
    }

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
            // Scores each friend fid by summing (level-1)*5 and sublevel over all of its
            // friendpacks rows, highest score first. Example: packs at level 3 sublevel 2 and
            // level 1 sublevel 4 give (2+0)*5 + (2+4) = 16. The query has no player filter, so
            // friendpacks rows of every stored player are grouped together. The LEFT JOIN leaves
            // the name null for a fid that has no friends row.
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
            // Lists up to FriendLimit friends of PlayerFID with their level in PackId, lowest
            // level first. PackId and FriendLimit are concatenated into the SQL, while PlayerFID
            // is bound as an argument. The WHERE test on friendpacks.packid drops friends that
            // have no row for the pack, so the LEFT JOIN returns the same rows an inner join
            // would.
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
        // Creates or refreshes the progress row for the PlayerPack's player and pack inside one
        // transaction. A new row takes level, sublevel and previouslevel from the object. An
        // existing row gets only the last-word fields and lastplaytimestamp, so this method never
        // changes stored level progress once a row exists.
        Crashlytics.log(Log.DEBUG, TAG, "addPlayerPack");

        Cursor cursor = null;
        try {
            // Begin Transaction
            dbWritable.beginTransaction();
            // Check for Player Progress
            cursor = dbWritable.query("playerpacks", new String[]{"playerid", "packid"},
                    "playerid=? AND packid=?", new String[]{String.valueOf(playerPack.getPlayerId()), String.valueOf(playerPack.getPackId())},
                    null, null, null, null);
            // The existence check and the write run in one transaction. Android ties that
            // transaction to this thread, so another thread cannot add the row on this connection
            // in between.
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
                // level, sublevel, previouslevel, parseobjectid and the newlevel columns are not
                // among these values, so they keep what is stored. updatePlayerPack is the method
                // that writes level and sublevel.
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
            Crashlytics.log(Log.INFO, "DatabaseHandler-addPlayerPack", "Set transaction successful!");
            dbWritable.setTransactionSuccessful();
        }catch (Throwable t){
            // Errors are logged; the transaction is still ended below, and not committed
            Crashlytics.logException(t);
        }finally {
            if (cursor != null) {
                if (!cursor.isClosed()) { cursor.close(); }
            }
            // End Transaction
            if (dbWritable != null) {
                if (dbWritable.isOpen()) {
                    dbWritable.endTransaction();
                }
            }
        }
    }

    /*
     * Get Player Pack from PlayerId and PackId
     */
    PlayerPack getPlayerPack(int PlayerId, int PackId) {
        // Reads the progress row for PlayerId and PackId into a new PlayerPack. With no row,
        // PlayerId, PackId, Level and SubLevel are set to 0. createPlayerPack, importPack and
        // importWSPack test getPlayerId() == 0 to decide that a row must be created. If the query
        // itself throws, null is returned. lastplaytimestamp and the newlevel columns are not
        // read.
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
            ppack = new PlayerPack();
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
        // Lists progress rows other than pack 1 as PlayerPack objects with level, sublevel and
        // previouslevel. When AllLevels is false, rows at level 21 are filtered out. AllLevels is
        // unboxed by the if, so it must not be null. The query has no playerid filter, so it
        // returns rows for every player in the table.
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
            // The CASE ranks level 21 as 2 and every other level as 1. Unfinished packs therefore
            // come before level-21 packs, and each group is ordered by latest lastplaytimestamp.
            // Example with AllLevels true: A (level 21, played at 900), B (level 5, at 100) and C
            // (level 2, at 500) come back as C, B, A.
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
        // Frees disk space only when the internal and external packs folders together exceed
        // 104857600 bytes (100 × 1024 × 1024). It then takes progress rows other than pack 1 whose
        // lastplaytimestamp is more than 2592000 seconds (30 days) old, oldest first. It calls
        // removePackData on every one except the most recently played. Example: four such rows
        // remove the three oldest packs; a single such row removes nothing. The playerpacks rows
        // themselves are kept.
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
        // A failure while measuring keeps only the sizes read so far, possibly 0, so an error can
        // skip the clean-up entirely.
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
                // The cut-off is concatenated as a number of seconds, the unit importPack and
                // importWSPack use when they write lastplaytimestamp. A row with a NULL
                // lastplaytimestamp fails the comparison and is never archived.
                cursor = dbWritable.rawQuery(selectQuery, null);
                int recordCount = cursor.getCount();
                Log.d(TAG, "archivePlayerPacks | Records: " + recordCount);

                // Loop through pack records
                if (cursor.moveToFirst() && recordCount > 1) {
                    // packCount starts at 1 and is raised before each removal. The break after a
                    // removal, when packCount reaches recordCount, leaves the last row in place,
                    // which is the most recently played expired pack. With two rows, only the
                    // first is removed.
                    int packCount = 1;
                    do {
                        packCount = packCount + 1;
                        Log.d(TAG, "archivePlayerPacks | PackID: " + cursor.getInt(1) + " + Last Played TS: " + cursor.getInt(5) + " | Record Count: " + packCount);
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
        // Deletes a pack's quizpackquestions and quizpacks rows in one transaction, then deletes
        // its folder under the internal and under the external packs directory. The file deletes
        // run inside the open transaction but are not undone by it. quizpackquestionwords,
        // wspuzzle and playerpacks rows stay, and validatePack then reports the pack unavailable
        // because it has no questions. packId is an int concatenated into the SQL.
        Crashlytics.log(Log.DEBUG, TAG, "removePackData");

        try {
            // SQL Database
            dbWritable.beginTransaction();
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
        // Only logs each progress row, other than pack 1, whose parseobjectid is NULL. No row is
        // written and no request is made here.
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
        // Builds one comma-separated entry per playerpacks row in the form packid-score-0, where
        // score is (level-1)*5 + sublevel. Example: (pack 5, level 3, sublevel 2) and (pack 7,
        // level 1, sublevel 4) give "5-12-0,7-4-0". updatePlayerPacksFromString reads this format
        // back. Pack 1 is included here, unlike in the scoring queries. An empty table gives an
        // empty string, and on error the entries built so far are returned.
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
                    int scoreValue = ((Integer.parseInt(cursor.getString(1))-1) * 5) + Integer.parseInt(cursor.getString(2));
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
        // Adds up the same score as getPackListForParse over progress rows for packs that exist in
        // packs with publishv2=1, leaving out pack 1. SUM over no rows gives NULL, which the null
        // checks turn into a score of 0. Example: rows (level 3, sublevel 2) and (level 1,
        // sublevel 4) give levelscore 2 and sublevelscore 6, so 2*5 + 6 = 16.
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
            // Before this query the method replaces the shared dbWritable field with
            // getReadableDatabase(), and every later method runs on whatever that call returned.
            // COUNT(*) always yields one row, so moveToFirst succeeds even when no pack has
            // reached level 21.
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
        // Counts progress rows other than pack 1, finished or not. Unlike getPlayerScore, it does
        // not require the pack to exist in packs.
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
        // Queues a write of the full progress state to the row for the pack's player and pack,
        // including level, sublevel and lastplaytimestamp, and returns at once. A missing row is
        // not created, because update simply matches nothing, so addPlayerPack or createPlayerPack
        // must have run first. A read straight after this call may still see the old values, since
        // the write may not have run yet.
        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPack");

        // Run the updates on one background thread, one after another in call order
        // playerPack is read when the task runs, so changes made to it after this call can reach
        // the database.
        PLAYER_PACK_UPDATES.execute(() -> {
            // Begin Transaction
            try {
                // Android ties a SQLiteDatabase transaction to the thread that began it. This one
                // belongs to the executor thread and is separate from any transaction the caller
                // holds.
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
                // parseobjectid is taken from the object as well, so it is overwritten with
                // whatever the PlayerPack holds, null included. A PlayerPack read with
                // getPlayerPack carries the stored value.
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
                        // The update is committed whenever the database is open, even after an
                        // error.
                        dbWritable.setTransactionSuccessful();
                        dbWritable.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Merges server progress into playerpacks in one transaction. For each map, the stored row is
     * raised only when the incoming level and sublevel are ahead; otherwise an insert is tried.
     * Example: stored level 2 sublevel 4 and incoming level 3 sublevel 0 updates the row. Incoming
     * level 2 sublevel 1 matches nothing, and the UNIQUE clause then ignores the insert, so stored
     * progress never goes back. Returns the latest updatedate seen, Date(0) for an empty list, or
     * the latest among maps handled before a failure.
     */
    public Date updatePlayerPacks(int playerid, List<HashMap<String, Object>> playerPacks) {

        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPacks");

        Date latestDate = new Date(0);

        try {

            dbWritable.beginTransaction();

            for (HashMap<String, Object> packsObj : playerPacks) {

                // Create the content values
                ContentValues values = new ContentValues();

                // Each map needs packId, level and sublevel as Integer, objectid as String and
                // updatedate as Date. A missing or differently typed value throws and ends the
                // loop. The maps handled before it are still committed, because the commit is in
                // finally.
                int packid = (int) packsObj.get("packId");
                int level = (int) packsObj.get("level");
                int sublevel = (int) packsObj.get("sublevel");
                String parseobjectid = (String) packsObj.get("objectid");
                Date updateddate = (Date) packsObj.get("updatedate");

                // Set the row values
                values.put("packid", packid);
                values.put("level", level);
                values.put("sublevel", sublevel);
                // previouslevel is set to the incoming level and the last-word fields are blanked,
                // so a half-solved word is dropped whenever the row is raised.
                values.put("previouslevel", level);
                values.put("lastwordid", "");
                values.put("lastrevealed", "");
                values.put("lastwordletter", "");
                values.put("lastwordchoices", "");
                values.put("lastwordallchoices", "");
                values.put("parseobjectid", parseobjectid);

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
                // rowsAffected is 0 both for a missing row and for a row already at or ahead of
                // the incoming progress. The insert separates the two cases: it adds the missing
                // row and is ignored for the existing one.
                if (rowsAffected == 0) {
                    values.put("playerid", playerid);
                    dbWritable.insert("playerpacks", null, values);
                }

                if (updateddate.after(latestDate)) {
                    latestDate = updateddate;
                }

            }

        }
        catch (Throwable e) {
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
     * Reads the packid-score-0 list that getPackListForParse produces and merges each entry the
     * same way updatePlayerPacks does. A stored row is raised only when the incoming progress is
     * ahead; otherwise an insert is tried, which the UNIQUE clause ignores for an existing row.
     * This method opens the connection with getWritableDatabase() instead of using dbWritable.
     * Each entry has its own try, so a malformed entry is logged and skipped without stopping the
     * rest.
     */
    public int updatePlayerPacksFromString(int playerid, String playerPacks) {

        Crashlytics.log(Log.DEBUG, TAG, "updatePlayerPacksFromString | " + playerPacks);

        int result = 0;

        // Null or empty input returns 0 without touching the database.
        if (playerPacks == null || playerPacks.equals("")) {
            return result;
        }

        // Entries are split on commas and then on dashes. Only the first two parts, pack id and
        // score, are read, so the trailing -0 is ignored. An empty first part, such as a doubled
        // or leading comma produces, is skipped.
        String[] packs = playerPacks.split(",");

        Date latestDate = new Date(0);

        SQLiteDatabase dB = null;

        try {
            dB = this.getWritableDatabase();

            dB.beginTransaction();

            for (String pack : packs) {
                ContentValues values = new ContentValues();

                try {
                    String[] packdetails = pack.split("-");
                    if (!packdetails[0].equals("")) {
                        int packid = Integer.valueOf(packdetails[0]);
                        int totalsublevel = Integer.valueOf(packdetails[1]);
                        // Decodes the score back into level and sublevel. Example: score 12 gives
                        // level 12/5 + 1 = 3 and sublevel 12 - 2*5 = 2. The division is integer
                        // division before Math.floor. A multiple of 5 lands on sublevel 0 of the
                        // next level, so score 10 becomes level 3 sublevel 0, not level 2 sublevel
                        // 5.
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

        // result reflects only the last entry handled: its update count, or the insert's return
        // value when the update matched nothing.
        return result;

    }

    /**
     * Stores each Pack with CONFLICT_REPLACE on the id primary key, all in one transaction.
     * REPLACE deletes the old row and inserts a fresh one. Columns not set here (recommendations,
     * promourl and promourlimage) therefore become NULL for every pack written by this method.
     * Returns true unless something threw. The return inside try still runs finally, which commits
     * the rows written before any failure.
     */
    public Boolean addPacks(Pack[] packs) {

        Crashlytics.log(Log.DEBUG, TAG, "addPacks");

        try {

            dbWritable.beginTransaction();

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

                dbWritable.insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }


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
     * Deletes every packs row. Until packs are added again, getAllPacks, getFreePacks and the
     * score join all come back empty. Failures are swallowed, and the transaction is committed
     * after the try either way.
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
     * Changes only purchasetype of the packs row with id packid; an unknown id changes nothing.
     * Errors are swallowed, and the transaction is committed either way.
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
     * Turns store pack maps into packs rows, one CONFLICT_REPLACE write per map that has packId,
     * all in one transaction. Text fields come from language-prefixed keys when present and
     * non-empty. publishv2 comes from the app version and the region lists, visible from the
     * language list, and a featured pack id from preferences overrides position and price. The
     * returned date is always the Date(0) created at the top, since nothing here changes it.
     */
    public Date addStorePacks(List<HashMap<String, Object>> parsePacks, String country, String lang, int minappver) {

        Crashlytics.log(Log.DEBUG, TAG, "addStorePacks");

        Date latestDate = new Date(0);

        try {

            // featuredpackid is read as a long from the default shared preferences; when the key
            // is absent it stays 0.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

            long featuredpackid = 0;
            if (settings.contains("featuredpackid")) {
                featuredpackid = settings.getLong("featuredpackid", 0);
            }
            Log.d(TAG, "addStorePacks | Featured Pack ID: " + featuredpackid);

            dbWritable.beginTransaction();

            // Set the lang to the Parse column extension
            String langcode = lang;
            String langvarient = lang;
            // lang chooses both the key prefix and the language code. Example: lang en with
            // country us or ca reads keys such as enus_name and looks for en-us in
            // languageAvailable. Lang fr with any country reads fr_name and looks for fr.
            if (lang.equals("en") && (country.equals("us") || country.equals("ca"))) {
                // Don't seperate US and CA
                langvarient = "enus";
                langcode = "en-us";
            }

            String manf = Build.MANUFACTURER;

            Log.d(TAG, "addStorePacks | Device Manufacturer: " + manf);
            Log.d(TAG, "addStorePacks | Lang Varient: " + langvarient);
            Log.d(TAG, "addStorePacks | Packs in insert: " + parsePacks.size());

            // Maps without packId are skipped. Every other map must hold packId as an Integer,
            // because it is cast to int several times below.
            for (int index = 0; index < parsePacks.size(); index++) {
                HashMap pack = parsePacks.get(index);
                if (pack.containsKey("packId")) {
                    ContentValues values = new ContentValues();
                    values.put("id", (int)pack.get("packId"));
                    // Name, title and description each fall back in the same order: the prefixed
                    // key when its value is non-empty, then the plain key, then an empty string.
                    // Example: with lang de, an empty de_title and a title key present, title is
                    // used. A prefixed key that is present but null throws on toString, and that
                    // ends the loop for all remaining maps.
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
                    // The home screen row goes into category_id and the column into priority.
                    // getAllPacks sorts by these two columns, and getFreePacks needs both to be
                    // above 0.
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
                    // coins must be an Integer when present; when absent it is 0.
                    values.put("coins", pack.containsKey("coins") ? (int)pack.get("coins"): 0);
                    values.put("pgroup", 0);
                    values.put("highlight", 0);
                    // These columns get the same fixed values for every store pack, whatever the
                    // map holds.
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

                    // A pack that needs a newer app than minappver is never published. Example:
                    // minappversion 40 with minappver 38 sets apppublish to false.
                    Boolean apppublish = true;
                    if (pack.containsKey("minappversion")) {
                        if (minappver < (int)pack.get("minappversion")) {
                            apppublish = false;
                        }
                    }

                    // publishv2 is 1 only when the app version passes, the available list names
                    // the country or "any", and the denied list names neither. These are plain
                    // substring tests on the raw strings. Example: country gb with available
                    // "gb,us" and denied "" gives 1; the same with denied "any" gives 0.
                    if (apppublish && (pubavailable.contains(country) || pubavailable.contains("any")) && !(pubdenied.contains(country) || pubdenied.contains("any"))) {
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
                    // visible needs the language code followed by a comma inside
                    // languageAvailable. Example: "en,fr," shows a pack for fr, but "en,fr" does
                    // not, because the last code has no comma after it. If the key holds null,
                    // visible is not set at all, and REPLACE then leaves the column NULL.
                    if (langAvailable != null) {
                        if (langAvailable.contains(langcode + ",")) {
                            values.put("visible", 1);
                            visible = true;
                        }
                        else {
                            values.put("visible", 0);
                            visible = false;
                        }
                    }

                    // Sends one summary line per pack through App's event logging, joining pack
                    // id, version check, region lists, visibility and position.
                    App.getInstance().logAppEvent("firebase","aPP | " + (int)pack.get("packId") + "/" + apppublish + "/" + pubavailable + "/" + pubavailable + "/"  + pubdenied + "/" + pubdenied + "/" + visible + "/" + packrowposition + "/" + packcolposition);

                    values.put("version", 1);

                    // recommendations is copied as given, a comma-separated id list that
                    // getRecommendedPacks splits later; a missing key stores NULL.
                    values.put("recommendations", (String)pack.get("recommendations"));

                    // The promo link and image are written only as a pair. If either key is
                    // missing, both columns end up NULL, because REPLACE rewrites the whole row.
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
     * Does the same conversion as addStorePacks for maps read from a cache, with these
     * differences: only country us, not ca, selects the enus prefix; there is no app-version test;
     * there is no featured-pack override; and any map containing the key hidden is stored with
     * visible 0, whatever its value. Values are read through toString instead of a String cast.
     * The returned date is always Date(0).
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
                    // Row, column, purchase type and coins default to 0 when their keys are
                    // missing. A row or column of 0 keeps the pack out of getFreePacks.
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

                    // Same region rule as addStorePacks without the app-version term: 1 only when
                    // the available list names the country or any and the denied list names
                    // neither.
                    if (pubavailable.contains(country) || pubavailable.contains("any")) {
                        if (pubdenied.contains(country) || pubdenied.contains("any")) {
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

                    // This runs after the language test, so hidden overrides a visible result from
                    // languageAvailable.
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

    /**
     * Reads the packs row with id packId into a new Pack. If no row exists, moveToFirst fails and
     * the first getInt throws, which is caught. The Pack was already created by then, so the
     * caller gets an empty Pack, not null. Only a failure in the query itself returns null.
     */
    Pack getPack(int packId) {
        Crashlytics.log(Log.DEBUG, TAG, "getPack | ID: " + packId);
        Pack pack = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("packs", new String[]{"id", "name", "title", "navtitle", "description", "category_id", "categoryname", "purchasetype", "coins", "pgroup", "highlight", "iapprice", "iapproductidentifier", "keywords", "priority", "publish", "publishv2", "visible", "version", "recommendations", "promourl", "promourlimage"}, "id=?", new String[]{String.valueOf(packId)}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            pack = new Pack();
            pack.Id = cursor.getInt(0);
            pack.Name = cursor.getString(1);
            pack.Title = cursor.getString(2);
            pack.NavTitle = cursor.getString(3);
            pack.Description = cursor.getString(4);
            pack.CategoryID = cursor.getInt(5);
            pack.CategoryName = cursor.getString(6);
            pack.PurchaseType = cursor.getInt(7);
            pack.Coins = cursor.getInt(8);
            pack.Group = cursor.getInt(9);
            pack.Highlight = cursor.getInt(10);
            pack.IAPPrice = cursor.getDouble(11);
            pack.IAPProductIdentifier = cursor.getString(12);
            pack.Keywords = cursor.getString(13);
            pack.Priority = cursor.getInt(14);
            pack.Publish = cursor.getInt(15);
            pack.PublishV2 = cursor.getInt(16);
            pack.Visible = cursor.getInt(17);
            pack.Version = cursor.getInt(18);
            pack.Recommendations = cursor.getString(19);
            pack.PromoUrl = cursor.getString(20);
            pack.PromoUrlImage = cursor.getString(21);
        } catch (Throwable e) {
            Log.d(TAG, "getPack | Exception");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pack;
    }

    /**
     * Returns every packs row with publishv2=1, ordered by category_id then priority, which
     * addStorePacks fills with the home screen row and column. Each Pack is also put into
     * App.packData under its id text. This call refreshes that shared map but never removes packs
     * that are no longer published.
     */
    public List<Pack> getAllPacks(String language, String region) {
        Crashlytics.log(Log.DEBUG, TAG, "getAllPacks");
        List<Pack> packs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.rawQuery("SELECT id, name, title, navtitle, category_id, categoryname, purchasetype, coins, pgroup, highlight, iapprice, iapproductidentifier, keywords, priority, publish, publishv2, visible, version FROM packs WHERE publishv2=1 ORDER BY category_id, priority", null);
            if (cursor.moveToFirst()) {
                do {
                    Pack pack = new Pack();
                    pack.setId(Integer.parseInt(cursor.getString(0)));
                    pack.setName(cursor.getString(1));
                    pack.setTitle(cursor.getString(2));
                    pack.setNavTitle(cursor.getString(3));
                    pack.setCategoryID(Integer.parseInt(cursor.getString(4)));
                    pack.setCategoryName(cursor.getString(5));
                    pack.setPurchaseType(Integer.parseInt(cursor.getString(6)));
                    pack.setCoins(Integer.parseInt(cursor.getString(7)));
                    pack.setGroup(Integer.parseInt(cursor.getString(8)));
                    pack.setHighlight(Integer.parseInt(cursor.getString(9)));
                    // description, recommendations and the promo columns are not selected, and
                    // iapprice is selected but not copied, so these Pack fields stay unset here;
                    // getPack reads them.
                    pack.setIAPProductIdentifier(cursor.getString(11));
                    pack.setKeywords(cursor.getString(12));
                    pack.setPriority(Integer.parseInt(cursor.getString(13)));
                    pack.setPublish(Integer.parseInt(cursor.getString(14)));
                    pack.setPublishV2(Integer.parseInt(cursor.getString(15)));
                    pack.setVisible(Integer.parseInt(cursor.getString(16)));
                    pack.setVersion(Integer.parseInt(cursor.getString(17)));
                    packs.add(pack);
                    App.packData.put(cursor.getString(0), pack);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Crashlytics.logException(e);
            } catch (Throwable logError) {
                // A failure to log is ignored; the packs read so far are still returned.
            }
        }
        // A NULL numeric column makes Integer.parseInt throw. The catch keeps the packs read
        // before it, and the cursor is closed after the try, not in a finally.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return packs;
    }

    /**
     * Inserts one quizpacks row per language of a pack, in a single transaction. quizpacks has no
     * key, so old rows must be deleted first: importPack and importWSPack call removeQuizPackPack
     * before this.
     */
    void addQuizPacks(ArrayList<QuizPack> quizPacks) {
        Crashlytics.log(Log.DEBUG, TAG, "addQuizPacks");
        try {
            this.dbWritable.beginTransaction();
            for (int i = 0; i <= quizPacks.size() - 1; i++) {
                QuizPack listQuizPack = quizPacks.get(i);
                ContentValues values = new ContentValues();
                values.put("id", listQuizPack.getId());
                values.put("name", listQuizPack.getName());
                values.put("title", listQuizPack.getTitle());
                values.put("navtitle", listQuizPack.getNavTitle());
                values.put("langid", listQuizPack.getLangId());
                values.put("version", listQuizPack.getVersion());
                this.dbWritable.insert("quizpacks", null, values);
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            // The transaction is committed even when an insert failed.
            this.dbWritable.setTransactionSuccessful();
            this.dbWritable.endTransaction();
        }
    }

    /**
     * Inserts one quizpacks row without langid or version. Because langid stays NULL, the langid
     * lookups in getQuizPack never match this row.
     */
    void addQuizPack(QuizPack quizPack) {
        Crashlytics.log(Log.DEBUG, TAG, "addQuizPack");
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", quizPack.getId());
            values.put("name", quizPack.getName());
            values.put("title", quizPack.getTitle());
            values.put("navtitle", quizPack.getNavTitle());
            this.dbWritable.insert("quizpacks", null, values);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            this.dbWritable.setTransactionSuccessful();
            this.dbWritable.endTransaction();
        }
    }

    // Looks the quiz pack up for "language-region" first, then for the language alone, then for English.
    QuizPack getQuizPack(int quizPackId, String language, String region) {
        // A row whose title is empty counts as missing, and the next step is tried. Example:
        // language pt and region BR look for pt-br, then pt, then en. With no row at all, the
        // result has Id 0 and the other fields as QuizPack leaves them. An exception returns the
        // object as filled so far.
        String lastChecked;
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPack");
        QuizPack quizPack = new QuizPack();
        quizPack.Id = 0;
        Cursor englishCursor = null;
        Cursor regionCursor = null;
        Cursor languageCursor = null;
        try {
            regionCursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle", "version"}, "id=? AND langid=?", new String[]{String.valueOf(quizPackId), language + "-" + region.toLowerCase()}, null, null, null, null);
            if (regionCursor.getCount() > 0) {
                regionCursor.moveToFirst();
                lastChecked = regionCursor.getString(2);
                quizPack.Id = regionCursor.getInt(0);
                quizPack.Name = regionCursor.getString(1);
                quizPack.Title = regionCursor.getString(2);
                quizPack.NavTitle = regionCursor.getString(3);
                quizPack.Version = regionCursor.getInt(4);
            } else {
                lastChecked = "";
            }
            if (regionCursor.getCount() == 0 || lastChecked.equals("")) {
                Log.d(TAG, "getQuizPack | Not found: " + language + "-" + region.toLowerCase());
                languageCursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle", "version"}, "id=? AND langid=?", new String[]{String.valueOf(quizPackId), language}, null, null, null, null);
                if (languageCursor.getCount() > 0) {
                    languageCursor.moveToFirst();
                    lastChecked = languageCursor.getString(2);
                    quizPack.Id = languageCursor.getInt(0);
                    quizPack.Name = languageCursor.getString(1);
                    quizPack.Title = languageCursor.getString(2);
                    quizPack.NavTitle = languageCursor.getString(3);
                    quizPack.Version = languageCursor.getInt(4);
                }
            }
            if (languageCursor.getCount() == 0 || lastChecked.equals("")) {
                Log.d(TAG, "getQuizPack | Not found: " + language);
                englishCursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle", "version"}, "id=? AND langid=?", new String[]{String.valueOf(quizPackId), "en"}, null, null, null, null);
                if (englishCursor != null && englishCursor.getCount() > 0) {
                    englishCursor.moveToFirst();
                    quizPack.Id = englishCursor.getInt(0);
                    quizPack.Name = englishCursor.getString(1);
                    quizPack.Title = englishCursor.getString(2);
                    quizPack.NavTitle = englishCursor.getString(3);
                    quizPack.Version = englishCursor.getInt(4);
                }
            }
        } catch (Throwable e) {
            // Any failure returns the quiz pack as far as it was filled in.
        } finally {
            if (englishCursor != null && !englishCursor.isClosed()) {
                englishCursor.close();
            }
            if (languageCursor != null && !languageCursor.isClosed()) {
                languageCursor.close();
            }
            if (regionCursor != null && !regionCursor.isClosed()) {
                regionCursor.close();
            }
        }
        return quizPack;
    }

    /**
     * True when at least one quizpacks row has this id, in any language. It says nothing about the
     * pack's files, which validatePack checks. A query error gives false.
     */
    Boolean getQuizPackAvailable(int quizPackId) {
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackAvailable");
        Boolean quizPackAvailable = false;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle"}, "id=?", new String[]{String.valueOf(quizPackId)}, null, null, null, null);
            if (cursor.getCount() > 0) {
                quizPackAvailable = true;
            } else {
                quizPackAvailable = false;
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackAvailable;
    }

    /**
     * Inserts all questions in one transaction, which is committed in finally even if an insert
     * threw. The product link description, image, caption and store image columns are not written.
     * A wordid that is already stored makes insert return -1 without throwing, so that question is
     * left out while the rest go in.
     */
    void addQuizPackQuestions(ArrayList<QuizPackQuestion> quizPackQuestions) {
        Crashlytics.log(Log.DEBUG, TAG, "addQuizPackQuestions");
        try {
            this.dbWritable.beginTransaction();
            for (int i = 0; i <= quizPackQuestions.size() - 1; i++) {
                QuizPackQuestion listQuizPackQuestion = quizPackQuestions.get(i);
                ContentValues values = new ContentValues();
                values.put("wordid", listQuizPackQuestion.getWordId());
                values.put("packid", listQuizPackQuestion.getPackId());
                values.put("level", listQuizPackQuestion.getLevel());
                values.put("imagefile", listQuizPackQuestion.getImageFile());
                values.put("word", listQuizPackQuestion.getWord());
                values.put("columns", listQuizPackQuestion.getColumns());
                values.put("rows", listQuizPackQuestion.getRows());
                values.put("answered", listQuizPackQuestion.getAnswered());
                values.put("productlink", listQuizPackQuestion.getProductLink());
                this.dbWritable.insert("quizpackquestions", null, values);
                Log.d(TAG, "addQuizPackQuestions | Insert: " + listQuizPackQuestion.getWordId() + " | " + listQuizPackQuestion.getPackId() + " | " + listQuizPackQuestion.getLevel() + " | " + listQuizPackQuestion.getImageFile() + " | " + listQuizPackQuestion.getWord());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            this.dbWritable.setTransactionSuccessful();
            this.dbWritable.endTransaction();
        }
    }

    /**
     * Single-question form of addQuizPackQuestions, with the same columns and the same silent skip
     * of a duplicate wordid.
     */
    void addQuizPackQuestion(QuizPackQuestion quizPackQuestion) {
        Crashlytics.log(Log.DEBUG, TAG, "addQuizPackQuestion");
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("wordid", quizPackQuestion.getWordId());
            values.put("packid", quizPackQuestion.getPackId());
            values.put("level", quizPackQuestion.getLevel());
            values.put("imagefile", quizPackQuestion.getImageFile());
            values.put("word", quizPackQuestion.getWord());
            values.put("columns", quizPackQuestion.getColumns());
            values.put("rows", quizPackQuestion.getRows());
            values.put("answered", quizPackQuestion.getAnswered());
            values.put("productlink", quizPackQuestion.getProductLink());
            this.dbWritable.insert("quizpackquestions", null, values);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
    }

    // Returns an unanswered question of the level, picked at random when quizMakeRandom is set.
    QuizPackQuestion getQuizPackQuestionForLevel(int packId, int level, boolean quizMakeRandom) {
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackQuestionForLevel");
        QuizPackQuestion quizPackQuestion = null;
        Cursor cursor = null;
        try {
            // Only questions with answered=0 are candidates, so setPackQuestionAnswered shrinks
            // the pool and resetPackQuestionAnswered refills it. With an empty pool, nextInt(0)
            // throws IllegalArgumentException in random mode, and otherwise the read from the
            // empty cursor throws. Either way the catch returns null.
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid", "packid", "level", "imagefile", "word", "columns", "rows", "productlink"}, "packid=? AND level=? AND answered=0", new String[]{String.valueOf(packId), String.valueOf(level)}, null, null, null, null);
            int wordIndex = 0;
            int wordCount = cursor.getCount();
            Crashlytics.log(Log.INFO, TAG, "getQuizPackQuestionForLevel | Word Count: " + wordCount);
            if (quizMakeRandom) {
                wordIndex = new Random().nextInt(wordCount);
            }
            Crashlytics.log(Log.INFO, TAG, "getQuizPackQuestionForLevel | Word Index: " + wordIndex);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // move is relative to the first row: wordIndex 0 stays on the first row, and 2 lands
            // on the third. Without random mode, the first row in query order is always returned.
            cursor.move(wordIndex);
            quizPackQuestion = new QuizPackQuestion();
            quizPackQuestion.WordId = cursor.getInt(0);
            quizPackQuestion.PackId = cursor.getInt(1);
            quizPackQuestion.Level = cursor.getInt(2);
            quizPackQuestion.ImageFile = cursor.getString(3);
            quizPackQuestion.Word = cursor.getString(4);
            quizPackQuestion.Columns = cursor.getInt(5);
            quizPackQuestion.Rows = cursor.getInt(6);
            quizPackQuestion.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
            quizPackQuestion = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackQuestion;
    }

    /**
     * Lists the word ids of unanswered questions of the level in query order. The list is empty
     * when none remain or on error.
     */
    public List<Integer> getQuizPackQuestionWordIdsForLevel(int packId, int level) {
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackQuestionWordIdsForLevel");
        List<Integer> wordIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid"}, "packid=? AND level=? AND answered=0", new String[]{String.valueOf(packId), String.valueOf(level)}, null, null, null, null);
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    wordIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return wordIds;
    }

    /**
     * Reads the question with this wordid. With no row, the object is created before the failing
     * read, so the caller gets an empty QuizPackQuestion, not null. Only a failed query returns
     * null.
     */
    QuizPackQuestion getQuizPackQuestionForWordId(int wordId) {
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackQuestionForWordId");
        QuizPackQuestion quizPackQuestion = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid", "packid", "level", "imagefile", "word", "columns", "rows", "productlink"}, "wordid=?", new String[]{String.valueOf(wordId)}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            quizPackQuestion = new QuizPackQuestion();
            quizPackQuestion.WordId = cursor.getInt(0);
            quizPackQuestion.PackId = cursor.getInt(1);
            quizPackQuestion.Level = cursor.getInt(2);
            quizPackQuestion.ImageFile = cursor.getString(3);
            quizPackQuestion.Word = cursor.getString(4);
            quizPackQuestion.Columns = cursor.getInt(5);
            quizPackQuestion.Rows = cursor.getInt(6);
            quizPackQuestion.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackQuestion;
    }

    /**
     * Marks one question as answered. wordid is the primary key, so at most one row changes and
     * the result is 1 or 0.
     */
    public int setPackQuestionAnswered(int wordId) {
        Crashlytics.log(Log.DEBUG, TAG, "setPackQuestionAnswered");
        int count = 0;
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("answered", 1);
            count = this.dbWritable.update("quizpackquestions", values, "wordid = ?", new String[]{String.valueOf(wordId)});
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
        return count;
    }

    /**
     * Clears answered for every question at this level in every pack, not just one pack, and
     * returns how many rows changed.
     */
    public int resetPackQuestionAnswered(int level) {
        Crashlytics.log(Log.DEBUG, TAG, "resetPackQuestionAnswered");
        int count = 0;
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("answered", 0);
            count = this.dbWritable.update("quizpackquestions", values, "level = ?", new String[]{String.valueOf(level)});
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
        return count;
    }

    /**
     * Takes the first row of the level in any pack, answered or not, in the order the query
     * returns them. Null when the level has no row.
     */
    QuizPackQuestion getQuizPackQuestionForLevel(int level) {
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackQuestionForLevel");
        QuizPackQuestion quizPackQuestion = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid", "packid", "level", "imagefile", "word", "columns", "rows", "productlink"}, "level=?", new String[]{String.valueOf(level)}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            quizPackQuestion = new QuizPackQuestion();
            quizPackQuestion.WordId = cursor.getInt(0);
            quizPackQuestion.PackId = cursor.getInt(1);
            quizPackQuestion.Level = cursor.getInt(2);
            quizPackQuestion.ImageFile = cursor.getString(3);
            quizPackQuestion.Word = cursor.getString(4);
            quizPackQuestion.Columns = cursor.getInt(5);
            quizPackQuestion.Rows = cursor.getInt(6);
            quizPackQuestion.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
            quizPackQuestion = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackQuestion;
    }

    /**
     * Deletes only the pack's questions; its quizpacks, quizpackquestionwords and wspuzzle rows
     * stay. quizPackId is an int concatenated into the SQL.
     */
    void removeAllQuizPackQuestions(int quizPackId) {
        Crashlytics.log(Log.DEBUG, TAG, "removeAllQuizPackQuestions");
        try {
            this.dbWritable.beginTransaction();
            this.dbWritable.execSQL("DELETE FROM quizpackquestions WHERE packid=" + quizPackId);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
    }

/**
 * Helper over the app's SQLite store. Every method uses dbWritable, which must already be open
 * before any call, and each method records failures with Crashlytics instead of throwing.
 */
    //Add Quiz Pack Question Words
    void addQuizPackQuestionWords(ArrayList<QuizPackQuestionWord> quizPackQuestionWords)
    {
        // Each row ties a word id and pack to a language code, and getQuizPackQuestionWord reads
        // them back. The table has no key, so running this twice for one pack without
        // removeQuizPackPack stores every word twice.
        Crashlytics.log(Log.DEBUG, TAG, "addQuizPackQuestionWords");
        try
        {
            dbWritable.beginTransaction();
            for (int i = 0; i <= quizPackQuestionWords.size() - 1; i++)
            {
                QuizPackQuestionWord quizPackQuestionWord = quizPackQuestionWords.get(i);
                ContentValues values = new ContentValues();
                values.put("wordid", quizPackQuestionWord.getWordId());
                values.put("packid", quizPackQuestionWord.getPackId());
                values.put("langid", quizPackQuestionWord.getLanguageId());
                values.put("word", quizPackQuestionWord.getWord());
                dbWritable.insert("quizpackquestionwords", null, values);
            }
            dbWritable.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                // The transaction is marked successful only when every insert ran, so a batch
                // that threw is rolled back whole.
                dbWritable.endTransaction();
            }
        }
    }

    //Add Quiz Pack Question Word
    void addQuizPackQuestionWord(QuizPackQuestionWord quizPackQuestionWord)
    {
        // Inserts one row without a transaction of its own. It commits at once, unless the calling
        // thread already holds a transaction on dbWritable, in which case it joins that
        // transaction.
        Crashlytics.log(Log.DEBUG, TAG, "addQuizPackQuestionWord");
        try
        {
            ContentValues values;
            values = new ContentValues();
            values.put("wordid", quizPackQuestionWord.getWordId());
            values.put("packid", quizPackQuestionWord.getPackId());
            values.put("langid", quizPackQuestionWord.getLanguageId());
            values.put("word", quizPackQuestionWord.getWord());
            dbWritable.insert("quizpackquestionwords", null, values);
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
    }

    //Get Quiz Pack Question Word, falling back to the default language
    String getQuizPackQuestionWord(int wordId, String defaultLanguageId, String languageId)
    {
        // Looks up the word for wordId in languageId and, only when that finds no row, in
        // defaultLanguageId. Returns null when neither has a row or on error. Example: with no
        // fr-ca row and defaultLanguageId en, the en word is returned. A row holding an empty word
        // is returned as it is and does not trigger the fallback.
        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackQuestionWord");

        String word = null;

        Cursor cursor = null;

        try
        {
            cursor = dbWritable.query("quizpackquestionwords", new String[]{"word"}, "wordid=? AND langid=?", new String[]{String.valueOf(wordId), String.valueOf(languageId)}, null, null, null, null);

            if (cursor != null)
            {
                if ((cursor.getCount() > 0))
                {
                    cursor.moveToFirst();
                    word = cursor.getString(0);
                }
                else
                {
                    Cursor cursor1 = dbWritable.query("quizpackquestionwords", new String[]{"word"}, "wordid=? AND langid=?", new String[]{String.valueOf(wordId), String.valueOf(defaultLanguageId)}, null, null, null, null);

                    if ((cursor1.getCount() > 0))
                    {
                        cursor1.moveToFirst();
                        word = cursor1.getString(0);
                    }
                    if ((cursor1 != null) && (!cursor1.isClosed()))
                    {
                        Crashlytics.log(Log.DEBUG, TAG, "getQuizPackQuestionWord | Cursor1 Closed");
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

        return word;
    }

    //Remove All Player Data
    void removeAllPlayerData()
    {
        // Resets the app to a fresh state in a fixed order. It clears the player and pack tables,
        // deletes the internal packs folder, sets packslastupdate to 0, adds a default player if
        // none remains, recreates the folder, then imports every archive under assets/packs. The
        // packs, log and wspuzzle tables are not cleared. The player has to exist before the
        // import, because its id goes to importPack to create each progress row.
        Crashlytics.log(Log.DEBUG, TAG, "removeAllPlayerData");
        try
        {
            // The deletes share one transaction. It is marked successful only after the last
            // delete, so a failing statement leaves every table as it was.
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
            dbWritable.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {
            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                dbWritable.endTransaction();
            }
        }

        // The whole internal packs folder is removed. External pack folders are not touched at
        // this point.
        File filePath = App.getContext().getDir("packs", Context.MODE_PRIVATE);

        if (filePath.exists())
            deleteRecursive(filePath);

        SharedPreferences.Editor editor ;
        // setDefaultValues with readAgain false fills in defaults from R.xml.preferences without
        // overwriting values already set. packslastupdate is then forced to 0.
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        editor.putLong("packslastupdate", 0L);
        editor.apply();

        // A Player that reports id 0 is taken to mean no stored player. A default player with id
        // 1, score 0, 150 coins and active 1 is then added.
        Player player = getPlayer();
        if (player.getId() == 0) {

            player.setId(1);
            player.setScore(0);
            player.setCoins(150);
            player.setActive(1);
            addPlayer(player);

        }

        // mkdir recreates the internal packs folder deleted above; the getDir call that follows
        // would also create it if mkdir had not.
        filePath.mkdir();

        App.getContext().getDir("packs", Context.MODE_PRIVATE);

        //Import Asset Packs:
        try {
            // Each asset file is named after its pack id, such as 12.zip, and the part before the
            // first dot is parsed as that id. A name that does not begin with a number throws
            // NumberFormatException, which is not an IOException and so leaves this method.
            String[] packs = App.getContext().getAssets().list("packs");
            for (int i = 0; i < packs.length; i++) {
                String fileName = packs[i];
                String PackID = fileName.split("\\.")[0];
                System.out.println("PackID: " + PackID);

                // Packs that already have a quizpacks row are skipped. Since the tables were just
                // cleared, none do, so every asset pack is imported.
                if (!getQuizPackAvailable(Integer.parseInt(PackID))) {

                    InputStream inputStream = App.getContext().getAssets().open("packs/" + fileName);
                    File packFile = this.createFileFromInputStream(inputStream);
                    Log.d(TAG, "removeAllPlayerData | Pack File Size: " + packFile.length());


                    // With external storage mounted, the pack goes to the external packs folder
                    // with encryption on; otherwise it goes to the internal folder unencrypted.
                    // Both calls pass newPlayerPack as true, so each imported pack also gets a
                    // level 1 progress row.
                    if (isExternalStorageWritable()) {
                        Log.d(TAG, "removeAllPlayerData | External available + writable");
                        File externalPackDir = new File(App.getContext().getExternalFilesDir(null), "packs");
                        Log.d(TAG, "removeAllPlayerData | External free space: " + externalPackDir.getFreeSpace());
                        importPack(packFile, App.getContext(), Integer.valueOf(PackID), player.getId(), false, externalPackDir, true, true);
                    } else {
                        File internalPackDir = App.getContext().getDir("packs" , Context.MODE_PRIVATE);
                        Log.d(TAG, "removeAllPlayerData | Internal free space: " + internalPackDir.getFreeSpace());
                        importPack(packFile, App.getContext(), Integer.valueOf(PackID), player.getId(), false, internalPackDir, false, true);
                    }

                }
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * True only in the MEDIA_MOUNTED state, which means read and write access; a read-only mount
     * returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    //Remove Quiz Pack Pack
    void removeQuizPackPack(int packId)
    {
        // Deletes the pack's quizpacks, quizpackquestions and quizpackquestionwords rows together.
        // Pack files and the wspuzzle and playerpacks rows are left alone. packId is an int
        // concatenated into each statement.
        Crashlytics.log(Log.DEBUG, TAG, "removeQuizPackPack");
        try
        {
            dbWritable.beginTransaction();
            dbWritable.execSQL("DELETE FROM quizpacks WHERE id=" + packId);
            dbWritable.execSQL("DELETE FROM quizpackquestions WHERE packid=" + packId);
            dbWritable.execSQL("DELETE FROM quizpackquestionwords WHERE packid=" + packId);
            dbWritable.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            Crashlytics.logException(e);
        }
        finally
        {

            if ((dbWritable != null) && (dbWritable.isOpen()))
            {
                dbWritable.endTransaction();
            }
        }
    }


    //Add Log
    void addLog(GameLog gameLog)
    {
        // Stores a GameLog row, then reads back every row of the log table and posts them all as
        // JSON with action sendlog. Each call therefore sends the whole backlog of unsent rows,
        // not only the new one. The insert and the read share one transaction, so the upload
        // always includes the row just added. Nothing waits for the response, and a failed post
        // only logs its status code.
        Crashlytics.log(Log.DEBUG, TAG, "addLog");

        final List<GameLog> logs = new ArrayList<>();

        long lastLogId = -1;
        Cursor cursor = null;
        try
        {
            dbWritable.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("type", gameLog.getType());
            values.put("fid", gameLog.getFid());
            values.put("packid", gameLog.getPackId());
            values.put("timestamp", gameLog.getTimestamp());
            values.put("coins", gameLog.getCoins());
            values.put("value", gameLog.getValue());
            values.put("extravalue", gameLog.getExtraValue());
            values.put("extravalue2", gameLog.getExtraValue2());
            values.put("extravalue3", gameLog.getExtraValue3());


            // lastLogId stays -1 if the insert fails; the later delete of id <= -1 then removes
            // nothing.
            lastLogId = dbWritable.insert("log", null, values);

            // fid and coins are stored but not selected, so each uploaded entry carries pack id,
            // type, timestamp, value and the three extra values. timestamp is read with getInt.
            cursor = dbWritable.rawQuery("SELECT packid, type, timestamp, value, extravalue, extravalue2, extravalue3 FROM log", null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    GameLog log = new GameLog();
                    log.setPackId(cursor.getInt(0));
                    log.setType(cursor.getInt(1));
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
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        // Gson serialises the list built above; an empty list becomes [].
        String logJson = new Gson().toJson(logs);
        final long sentLogId = lastLogId;

        // The getPopID value is sent as token, next to fixed version, locale, language and time
        // zone fields.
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
        params.put("log", logJson);


        // The host can be replaced through the wshost system property and otherwise comes from the
        // wshost string resource; the path comes from wsuri.
        String WSHOST = System.getProperty("wshost", App.getContext().getString(R.string.wshost));
        String WSURI = App.getContext().getString(R.string.wsuri);

        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous. addLog returns before the upload finishes, and the delete in
        // onSuccess runs later from the response handler.
        client.post(WSHOST + WSURI, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // called when response HTTP status is "200 OK"
                try {
                    dbWritable.beginTransaction();

                    // On success the rows that were sent are deleted: those up to the row this
                    // call inserted. Rows added after the upload was built stay for the next one.
                    dbWritable.delete("log", "id <= ?", new String[]{String.valueOf(sentLogId)});
                    dbWritable.setTransactionSuccessful();

                } catch (Throwable t) {
                    Crashlytics.logException(t);
                }  finally {
                    if ((dbWritable != null) && (dbWritable.isOpen()))
                    {
                        dbWritable.endTransaction();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {

                // A failed post keeps every log row, so the next addLog sends them again together
                // with its own entry.
                Log.d(TAG, "addLog | Failure | Status Code: " + statusCode);
            }


        });

    }


    //Create Player Packs if not exists
    public void createPlayerPack(int packId, int playerId) {

        // Adds a level 1, sublevel 0 progress row for this player and pack, but only when
        // validatePack finds the pack's questions and files in place and no row exists yet. An
        // existing row is left as it is.
        Crashlytics.log(Log.DEBUG, TAG, "createPlayerPack");

        if (validatePack(packId, 1)) {
            Crashlytics.log(Log.INFO, TAG, "createPlayerPack | Pack Available: " + packId);
            PlayerPack playerPack = getPlayerPack(playerId, packId);
            if (playerPack.getPlayerId() == 0) {
                Crashlytics.log(Log.INFO, TAG, "createPlayerPack | No Player Pack Record... will create one!");

                playerPack.PlayerId = playerId;
                playerPack.PackId = packId;
                playerPack.Level = 1;
                playerPack.SubLevel = 0;
                playerPack.PreviousLevel = 1;
                playerPack.setLastWordId(0);

                addPlayerPack(playerPack);

            }
        }
    }

    /**
     * Replaces a pack from a zip archive. It deletes the pack's folders and unzips into
     * packsFolderInternal/packId, encrypting every entry except droidpack.xml, pack.xml and
     * pack.json when packsEncrypted is set. It then clears the pack's rows and reloads quizpacks,
     * questions and words from droidpack.xml. It deletes droidpack.xml and pack.xml, and when
     * newPlayerPack is set it calls addPlayerPack, which for an existing row rewrites only the
     * last-word fields and timestamp. Returns false when unzipping or parsing threw.
     */
    public Boolean importPack(File inputFile, Context context, int packId, int playerId, Boolean packDownload, File packsFolderInternal, Boolean packsEncrypted, Boolean newPlayerPack) {
        Crashlytics.log(Log.INFO,TAG, "ImportPack | PackID: " + packId);

        Boolean packSuccess = true;

        // packSuccess starts true, so the pack is always re-imported
        if (!validatePack(packId,1) || packSuccess) {

            // The pack's folder is removed both in the given folder and in the external packs
            // folder. The pack then exists only where this call writes it, even when it moves
            // between internal and external storage.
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
            ZipInputStream zis = null;
            try {
                Crashlytics.log(Log.INFO,TAG, "ImportPack | Start Unzip");
                is                       = new BufferedInputStream(new FileInputStream(inputFile));
                zis                      = new ZipInputStream(is);
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;

                // Each pass of the outer loop handles one entry. The inner read loop stops at -1
                // at the end of that entry, not at the end of the archive.
                while ((ze = zis.getNextEntry()) != null) {

                    Log.d(TAG,"importPack | Unzip file: " + ze.getName());

                    String[] fname = ze.getName().split("\\.");

                    // split drops trailing empty parts, so only a name made entirely of dots, such
                    // as "..", gives length 0 and is skipped. Every other name passes this test.
                    if (fname.length > 0) {

                        // isInsideFolder skips any entry whose canonical path would fall outside
                        // outdir, such as ../13/a.png, before a file is opened for it.
                        if (!isInsideFolder(outdir, new File(outdir, ze.getName()))) {
                            Log.d(TAG,"importPack | Skip entry outside pack folder: " + ze.getName());
                            continue;
                        }

                        // Every entry except the three config names goes through encipher, so
                        // media on disk is AES-encrypted with the key from loadKey and can only be
                        // turned back with that key. The config files stay plain, so the parse
                        // below can read droidpack.xml.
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
                                // Closing the CipherOutputStream runs doFinal. That writes the
                                // final padded block and returns the shared encipher to its
                                // initialised state for the next entry.
                                cout.close();
                            } catch(Exception ex) {
                                // a failed write fails the unzip below
                                throw ex;
                            } finally {
                                fOutput.flush();
                                fOutput.close();
                            }

                        } else {

                            File fout = new File(outdir, ze.getName());
                            FileOutputStream fOutput = new FileOutputStream(fout, false);

                            try {
                                // Config files and unencrypted media are copied byte for byte.
                                while ((count = zis.read(buffer, 0, 1024)) != -1) {
                                    fOutput.write(buffer, 0, count);
                                }
                            } finally {
                                fOutput.close();
                            }

                        }
                    }
                }
                zis.close();
                Crashlytics.log(Log.INFO,TAG, "ImportPack | End Unzip");
            }
            catch (Exception e) {
                Log.d(TAG,"importPack | Unzip Exception: " + e.getMessage());
                packSuccess = false;
            }
            finally {
                if (zis != null) {
                    try { zis.close(); } catch (IOException e) { }
                }
            }

            // Parsing runs even after an unzip failure. If droidpack.xml was not written, opening
            // it throws and the catch sets packSuccess to false.
            File configFile = new File(outdir,"droidpack.xml");

            try {

                // The old rows are deleted before parsing starts, so a parse failure leaves the
                // pack with no quizpacks, question or word rows.
                removeQuizPackPack(packId);

                ArrayList<QuizPack> quizPacks = new ArrayList<QuizPack>();
                ArrayList<QuizPackQuestion> quizPackQuestions = new ArrayList<QuizPackQuestion>();
                ArrayList<QuizPackQuestionWord> quizPackQuestionWords = new ArrayList<QuizPackQuestionWord>();

                // External general and parameter entities are switched off where the parser
                // supports those features, so parsing does not load entities from outside the
                // document.
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                try {
                    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // not supported by every parser
                }
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                Document doc;
                try (FileInputStream fis = new FileInputStream(configFile)) {
                    doc = docBuilder.parse(fis);
                }
                doc.getDocumentElement().normalize();

                //Start Pack Definition

                Element pack = (Element) doc.getElementsByTagName("Pack").item(0);

                // Each child element of Languages is named by its language code and gives one
                // QuizPack, with that name as langid and the text of its Name, Title and NavTitle
                // children. A missing Name, Title or NavTitle throws and ends the import.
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
                // getElementsByTagName finds Question elements anywhere in the document. Each
                // needs Id, Level, Image, Word, Columns and Rows children, and a missing one
                // throws and ends the import with packSuccess false. Link is optional; without it
                // the product link is an empty string.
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

                    // The Id text must be a plain integer. It becomes the wordid, which is the
                    // primary key of quizpackquestions across every pack.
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

                    // Apart from the fixed fields, every direct child of the Question is scanned
                    // for translations of the word.
                    NodeList questionContentList = question.getChildNodes();

                    for(int q = 0; q < questionContentList.getLength(); q++){

                        Node questionContent = questionContentList.item(q);

                        if (questionContent.getNodeName() != "#text") {

                            // A child whose name contains a dash carries a translation. The part
                            // after the first dash is the language, and a third part is joined
                            // back on. Example: Word-fr gives fr, and Word-pt-br gives pt-br.
                            // Children without a dash, such as Id or Level, are not taken as
                            // words.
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

                // Questions are stored before their translations, each list in its own
                // transaction, so a failure in the words step leaves the questions in place.
                addQuizPackQuestions(quizPackQuestions);
                addQuizPackQuestionWords(quizPackQuestionWords);
                Crashlytics.log(Log.INFO,TAG, "ImportPack | End Question Import");
                //End Question Definition

                //Clean up temp files
                configFile.delete();
                // droidpack.xml and pack.xml are removed after parsing, so a later re-import needs
                // the archive again. pack.json and the media stay in the folder.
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

        // True when both the unzip and the parse ran without an exception. A skipped entry or a
        // rejected duplicate question does not make it false.
        return packSuccess;

    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires the file path to
     * start with the base path plus a separator. Example: base /d/packs/12 accepts
     * /d/packs/12/a.png but rejects /d/packs/13/a.png and /d/packs/123/a.png; the separator is
     * what rejects the 123 case. The base itself is rejected too.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Deletes children before their directory, because File.delete removes only empty directories.
     * A failed delete is not reported.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Reads the stream to its end and returns the bytes decoded with the platform default charset,
     * closing both streams. A read error returns whatever was read so far.
     */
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

    /**
     * Asks the Graph API for the logged-in user's profile using the current access token. On a
     * result it copies the id and names into player, saves them with updatePlayer, starts an async
     * download of the profile picture to images/<fid>.png, and calls BackendHandler at once
     * without waiting for the download. The fb-login-complete broadcast is sent only after the
     * picture download succeeds. A null json leaves the player unchanged.
     */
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

                                // Only fid and the three name fields are changed before saving;
                                // coins and the other counters are written back as the object
                                // already holds them.
                                updatePlayer(player);

                                //Download the profile picture

                                String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };

                                AsyncHttpClient client = new AsyncHttpClient();
                                // The handler accepts only PNG and JPEG responses, and any other
                                // type ends in onFailure. The file is named .png in both accepted
                                // cases.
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

                                        // LocalBroadcastManager delivers this only to receivers
                                        // registered inside this app for fb-login-complete.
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

    /**
     * Copies the stream into a new file in the cache directory and closes the stream. The suffix
     * is used as given, so file names look like bundle123zip, with no dot. Returns null on an I/O
     * error. The file is not deleted here.
     */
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

    /**
     * True only when the pack has a quizpacks row and also a playerpacks row for this player; any
     * query error gives false. It checks rows only, not files.
     */
    Boolean validatePackDownload(int playerId, int packId) {

        Crashlytics.log(Log.INFO,TAG, "validatePackDownload");

        Boolean packIsValid = true;

        Cursor cursor = null;
        try
        {
            cursor = dbWritable.query("quizpacks", new String[] { "id" }, "id=?", new String[] {String.valueOf(packId)}, null, null,null, null);

            if (cursor != null) {

                // A missing quizpacks row sets false, but the playerpacks query still runs; either
                // row missing gives false.
                if (cursor.getCount() == 0) {
                    packIsValid = false;
                }
                else
                {
                    Log.d(TAG,"validatePackDownload | Pack in quiz pack table");
                }

                cursor.close();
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
            Crashlytics.logException(t);
            packIsValid = false;
        }
        finally
        {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return packIsValid;

    }

    Boolean validatePack(int packId, int level) {

        Crashlytics.log(Log.INFO,TAG, "validatePack | PackID: " + packId + " | Level: " + level);

        Boolean packAvailable = true;

        Cursor cursor = null;

        Boolean useExtStorage = true;
        // The external packs/<id> folder is used whenever it exists, even if an internal copy also
        // exists.
        File dir = new File(App.getContext().getExternalFilesDir(null),"packs");
        dir = new File(dir, Integer.toString(packId));

        if (!dir.exists())
        {
            dir = App.getContext().getDir("packs", Context.MODE_PRIVATE);
            dir = new File(dir,Integer.toString(packId));
            useExtStorage = false;
            Log.d(TAG,"validatePack | Internal Storage ");
        }
        else
        {
            Log.d(TAG,"validatePack | External Storage ");
        }

        try
        {

            cursor = dbWritable.query("quizpackquestions", new String[] { "imagefile" }, "packid=? AND level>=?", new String[] {String.valueOf(packId),String.valueOf(level)}, null, null,null, null);

            if (cursor != null) {

                Log.d(TAG,"validatePack | Word Count: " + cursor.getCount());

                if (cursor.getCount() == 0) {
                    packAvailable = false;
                }

                // The two board images are checked only when at least one question row exists;
                // with none, the count test above has already set false.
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

    /**
     * Deletes the image files of every question of this pack below level, from the same folder
     * validatePack would pick. Example: level 3 deletes the images of levels 1 and 2. The rows
     * stay, so the pack still passes validatePack only when called with a level at or above this
     * one.
     */
    void removeUsedImagesFromPack(int packId, int level) {

        Crashlytics.log(Log.INFO,TAG, "removeUsedImagesFromPack | PackID: " + packId + " | Level: " + level);

        Cursor cursor = null;

        Boolean useExtStorage = true;
        File dir = new File(App.getContext().getExternalFilesDir(null),"packs");
        dir = new File(dir, Integer.toString(packId));

        if (!dir.exists())
        {
            dir = App.getContext().getDir("packs", Context.MODE_PRIVATE);
            dir = new File(dir,Integer.toString(packId));
            useExtStorage = false;
            Log.d(TAG,"removeUsedImagesFromPack | Internal Storage ");
        }
        else
        {
            Log.d(TAG,"removeUsedImagesFromPack | External Storage ");
        }

        try
        {

            cursor = dbWritable.query("quizpackquestions", new String[] { "imagefile" }, "packid=? AND level<?", new String[] {String.valueOf(packId),String.valueOf(level)}, null, null,null, null);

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

    /**
     * Makes sure key, encipher and decipher exist. On first run it generates an AES key and writes
     * it with Java serialisation to pics.dat in the app's private files directory; later runs read
     * that file back. Both ciphers use AES/ECB/PKCS5Padding with the same key. A failure at any
     * step is only printed, and the fields set after that step stay null.
     */
    private void loadKey() {

        // This path and openFileOutput("pics.dat") both point to the same file in getFilesDir, so
        // the existence test checks the file that is written below.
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

    /**
     * Returns APack entries for recommended pack ids the player does not own, in the order the ids
     * are listed. additionalPacks is joined directly onto the pack's stored recommendations, so it
     * needs its own trailing comma: "3," + "5,7" gives ids 3, 5 and 7. Ids found in myPacks,
     * compared as strings, are dropped, and so are ids with no packs row. Example: myPacks ["5"]
     * yields packs 3 and 7 when both rows exist.
     */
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
            // One ? per id keeps every id bound as an argument. The rec array itself is passed as
            // the argument list, so the two counts always match.
            for (int r = 0; r < rec.length; r++) {
                placeholders.append(r == 0 ? "?" : ",?");
            }

            String query = "SELECT id, name, title, navtitle, category_id, categoryname, purchasetype, coins, pgroup, highlight, iapprice, iapproductidentifier, keywords, priority, publish, publishv2, visible, version FROM packs WHERE id IN (" + placeholders + ") ORDER BY id";
            cursor = dbWritable.rawQuery(query, rec);

            // The map lets the output follow the listed order instead of the query's ORDER BY id.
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

            // The ids are walked as listed, so the output keeps that order. An id listed twice and
            // not owned appears twice.
            for (String r : rec) {

                Log.d(TAG,"getRecommendedPacks | RecPack | ID: " + r);

                if (!myPacks.contains(r)) {

                    Log.d(TAG,"getRecommendedPacks | RecPack | ID: " + r + " [Not owned]");

                    // A part that is not a number, such as the empty part a doubled comma leaves,
                    // throws NumberFormatException here. The catch then returns the packs
                    // collected so far.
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

/**
 * SQLite helper for quiz packs, pack questions and word-search puzzles. Every query runs on
 * dbWritable, so it must be open before any method here is called.
 */
    //region *Fields
    //endregion

    //region *Methods
    //region **Transactions
    //region ***getFreePacks
    public String getFreePacks(String gdkey, String ggkey) {
        String output = "";
        Cursor cursor = null;
        Crashlytics.log(Log.INFO, TAG, "getFreePacks");
        try {
            // Collects the ids of packs that are published, visible and free (purchasetype 0), and
            // placed on the home screen grid (category_id and priority above 0), in row then
            // column order. Every id is followed by a comma, as in "4,9,", and the result is empty
            // when nothing matches.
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
            if (cursor.moveToFirst()) {
                do {
                    output = output + cursor.getString(0) + ",";
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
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
            // Returns all questions of the pack, answered or not, sorted by level; the seventh
            // argument of query is the ORDER BY.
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
        // Imports a word-search pack. If validatePack already passes and cancel is false, it only
        // adds a progress row when buyPack is set and none exists. Otherwise it rebuilds the pack
        // as importPack does, with three differences: each question's level comes from the five
        // word-id lists in puzzle, not from the XML; questions are stored in list order; and the
        // five grids go to wspuzzle through addWSPuzzle. Returns false when unzipping or parsing
        // threw.
        Crashlytics.log(Log.INFO, TAG, "importWSPack | PackID: " + packid);
        // All five puzzleNwordids keys must be present as Strings. A missing one throws here,
        // before any try, and leaves the method. The split removes spaces around commas, so "3, 5
        // ,8" gives 3, 5 and 8.
        List<String> level1 = Arrays.asList(((String) puzzle.get("puzzle1wordids")).split("\\s*,\\s*"));
        List<String> level2 = Arrays.asList(((String) puzzle.get("puzzle2wordids")).split("\\s*,\\s*"));
        List<String> level3 = Arrays.asList(((String) puzzle.get("puzzle3wordids")).split("\\s*,\\s*"));
        List<String> level4 = Arrays.asList(((String) puzzle.get("puzzle4wordids")).split("\\s*,\\s*"));
        List<String> level5 = Arrays.asList(((String) puzzle.get("puzzle5wordids")).split("\\s*,\\s*"));
        Boolean result = true;
        // cancel set to true forces the rebuild branch, even for a pack whose files and questions
        // already pass validatePack.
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
            File newpack = new File(packsdir, String.valueOf(packid));
            if (newpack.exists()) {
                deleteRecursive(newpack);
            }

            // Also need to delete the old files.
            File extendedir = context.getExternalFilesDir(null);
            // Clearing external packs/<id> as well leaves only the copy this call writes in
            // packsdir.
            File oldpackdir = new File(extendedir, "packs");
            File oldfile = new File(oldpackdir, String.valueOf(packid));
            if (oldfile.exists()) {
                deleteRecursive(oldfile);
            }
            newpack.mkdir();

            // Start Unzip
            ZipInputStream zis = null;
            try {
                Crashlytics.log(Log.INFO, TAG, "importWSPack | Start Unzip");
                int BUFFER = 1024;
                byte data[] = new byte[BUFFER];
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(zipfile));
                zis = new ZipInputStream(is);
                ZipEntry entry;
                int count;
                while ((entry = zis.getNextEntry()) != null) {
                    Log.d(TAG, "importWSPack | Unzip file: " + entry.getName());
                    if (entry.getName().split("\\.").length > 0) {
                        // Entries that would resolve outside newpack are skipped.
                        // isInsideDirectory always adds a separator, so a sibling folder whose
                        // name merely starts with the pack id does not pass.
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
                                cos.close();
                                fos.flush();
                            } catch (Exception e) {
                                fos.flush();
                                // A failed read or write fails the unzip below
                                throw e;
                            } finally {
                                fos.close();
                            }
                        } else {
                            // Write the files to the disk
                            File file = new File(newpack, entry.getName());
                            FileOutputStream fos = new FileOutputStream(file, false);
                            try {
                                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                    fos.write(data, 0, count);
                                }
                            } finally {
                                fos.close();
                            }
                        }
                    }
                }
                zis.close();
                Crashlytics.log(Log.INFO, TAG, "importWSPack | End Unzip");
            } catch (Exception e) {
                // An unzip failure makes the method return false. If droidpack.xml was written,
                // it is still parsed below.
                Log.d(TAG, "importWSPack | Unzip Exception: " + e.getMessage());
                result = false;
            } finally {
                if (zis != null) {
                    try { zis.close(); } catch (IOException e) { }
                }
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
                // With setExpandEntityReferences(false), entity references stay as nodes instead
                // of being replaced by their text.
                dbf.setExpandEntityReferences(false);
                db = dbf.newDocumentBuilder();
                try (FileInputStream fis = new FileInputStream(xmlfile)) {
                    doc = db.parse(fis);
                }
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
                // sets maps each word id in the XML to its question, so the list loops below can
                // take them out in puzzle order. A later Question with the same Id replaces an
                // earlier one.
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
                    // The first list that holds the id wins, so an id listed in both puzzle1 and
                    // puzzle3 gets level 1. An id in no list gets level 0 and is never stored,
                    // because only listed ids are copied below.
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
                    // A list entry that is not a number throws here, and the outer catch makes the
                    // result false. A listed id that is missing from the XML puts null into
                    // lquestions; addQuizPackQuestions then throws on it, logs the error and
                    // commits the questions added before it.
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

                // No entries are ever added to lwords in this method, so a word-search pack gets
                // no quizpackquestionwords rows, and getQuizPackQuestionWord returns null for its
                // words.
                addQuizPackQuestionWords(lwords);
                Crashlytics.log(Log.INFO, TAG, "importWSPack | End Question Import");
                // End Questions Import

                addWSPuzzle(packid, 1, (String) puzzle.get("puzzle1"), updateWSWordObjectString(level1, (String) puzzle.get("puzzle1objects")));
                // updateWSWordObjectString pairs each puzzle object with the word id at the same
                // position in that level's list, so the object list and the id list must be in the
                // same order.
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
                    // The progress row is added only after the puzzles are stored. Like
                    // importPack, it goes through addPlayerPack, which keeps the level of an
                    // existing row.
                    PlayerPack newppack = new PlayerPack();
                    newppack.PlayerId = playerid;
                    newppack.PackId = packid;
                    newppack.Level = 1;
                    newppack.SubLevel = 0;
                    newppack.PreviousLevel = 1;
                    newppack.setLastWordId(0);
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
        // Replaces the puzzle for one pack and level. The delete and the insert share one
        // transaction, so when both run the pair ends up with exactly one row. packid and level
        // are ints concatenated into the delete.
        Crashlytics.log(Log.INFO, TAG, "addWSPuzzle");
        Log.d(TAG, "addWSPuzzle | PackID: " + packid + " | Level: " + level + " | Grid: " + grid + " | Objects: " + objects);
        try {
            dbWritable.beginTransaction();
            dbWritable.execSQL("DELETE FROM wspuzzle WHERE packid=" + packid + " AND level=" + level);
            ContentValues values = new ContentValues();
            values.put("packid", packid);
            values.put("level", level);
            values.put("grid", grid);
            values.put("objects", objects);
            dbWritable.insert("wspuzzle", null, values);
            dbWritable.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.d(TAG, "addWSPuzzle | Exception: " + e);
            Crashlytics.logException(e);
        } finally {
            // The transaction is ended here whether or not the insert ran, so it is never left
            // open on this connection. It commits only when the insert ran, so a failure keeps
            // the old row.
            if (dbWritable != null && dbWritable.isOpen()) {
                dbWritable.endTransaction();
            }
        }
    }
    //endregion

    //region ***getWSPuzzlesForPack
    Map<String, String> getWSPuzzlesForPack(int packid, int level) {
        // Returns a map holding grid and objects for this pack and level. With no row, the first
        // getString throws and the map comes back empty, so callers need to check for the grid
        // key, not for null.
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
        // Appends /no/ and the matching word id to each comma-separated object. Example: objects
        // "a,b" with ids [3, 5] gives "a/no/3,b/no/5". objects must not have more parts than wids
        // has ids, or wids.get throws IndexOutOfBoundsException; extra ids are ignored. A null
        // objects string throws on split.
        Crashlytics.log(Log.INFO, TAG, "updateWSWordObjectString");
        StringBuilder result = new StringBuilder();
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
        // True only when the pack has exactly five wspuzzle rows, as importWSPack writes one per
        // level. Four or six rows give false, and so does any error.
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
            if (cursor != null && cursor.getCount() == 5) {
                result = true;
            }
        } catch (Throwable e) {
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
        // Looks a question up by pack and word id together. pq is created before the first read,
        // so a missing row returns an empty QuizPackQuestion, not null; only a failed query gives
        // null.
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
        // Same test as isInsideFolder: the file's canonical path must start with the directory's
        // canonical path plus a separator. So /d/packs/12/x passes, while /d/packs/120/x and the
        // directory itself do not.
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
