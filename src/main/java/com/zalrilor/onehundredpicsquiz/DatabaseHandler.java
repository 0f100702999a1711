package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.security.Key;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public final class DatabaseHandler extends SQLiteOpenHelper{

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * Every possible older value needs a branch there, because a value with no branch changes
     * nothing.
     */
    private static final int DATABASE_VERSION = 6; //current version
    private static final String DATABASE_NAME = "100PICS";

    /**
     * These names must stay equal to the literal column names in the CREATE and ALTER statements
     * below. The SQL strings do not use these constants, so renaming one without the other breaks
     * queries.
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

    private static String TAG = "DatabaseHandler";

    private static DatabaseHandler mInstance = null;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private Cipher decipher;
    private Cipher encipher;
    private Key key;

    SQLiteDatabase dbWritable = null;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    final com.zalrilor.onehundredpicsquiz.DatabaseHandler dbHandler = this;

    /**
     * Opening the writable database here runs onCreate or onUpgrade during construction, so the
     * schema is current before getInstance returns. loadKey runs first, before any database work.
     */
    private DatabaseHandler(Context context, String name, int version) {
        super(context, name, null, version);
        loadKey();
        dbWritable = getWritableDatabase();
    }

    /**
     * Returns one shared handler for the whole process. Later calls ignore their context argument
     * and return the first instance.
     */
    public static DatabaseHandler getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored instead of the caller's, so the long-lived
            // singleton does not keep an Activity alive.
            mInstance = new DatabaseHandler(context.getApplicationContext(), DATABASE_NAME, DATABASE_VERSION);
        }
        return mInstance;
    }

    /**
     * Runs only when the database file has no schema yet. Each DROP IF EXISTS lets the create
     * steps run on a partly built file without failing on a table that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS players");
        db.execSQL("CREATE TABLE players(id INTEGER,fid TEXT,name TEXT,firstname TEXT,lastname TEXT,gender TEXT,coins INTEGER,score INTEGER,active INTEGER,packslots INTEGER,packtokens INTEGER, packtokensv2 INTEGER,xp INTEGER, previousxp INTEGER,hammers INTEGER, addfirsthints INTEGER,addrandomhints INTEGER, removeletterhints INTEGER)");

        db.execSQL("DROP TABLE IF EXISTS playerpacks");
        // ON CONFLICT IGNORE keeps one row per player and pack. A second insert for the same pair
        // is dropped silently and does not update the existing row, so progress changes must use
        // UPDATE.
        db.execSQL("CREATE TABLE playerpacks(playerid INTEGER,packid INTEGER,level INTEGER,sublevel INTEGER,previouslevel INTEGER,lastwordid INTEGER,lastrevealed TEXT,lastwordletter TEXT,lastwordchoices TEXT,lastwordallchoices TEXT,lastplaytimestamp INTEGER,parseobjectid TEXT,newlevel INTEGER,newlevelprogress INTEGER, UNIQUE(playerid,packid) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS playercoins");
        // One amount per player and purchase amount. A repeated insert is ignored, not merged.
        db.execSQL("CREATE TABLE playercoins(playerid INTEGER,purchaseamount INTEGER,amount INTEGER, UNIQUE(playerid,purchaseamount) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS friends");
        // A friend is unique per owning player (playerfid, fid). The same fid can appear once for
        // each player.
        db.execSQL("CREATE TABLE friends(fid TEXT,playerfid TEXT,name TEXT,firstname TEXT,lastname TEXT,gender TEXT,score INTEGER,parseobjectid TEXT, UNIQUE(playerfid,fid) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS friendpacks");
        // Uniqueness here uses friendparseobjectid and packid, not fid. Rows whose
        // friendparseobjectid is NULL never conflict, because SQLite treats NULLs as distinct in
        // UNIQUE constraints.
        db.execSQL("CREATE TABLE friendpacks(fid TEXT,playerfid INTEGER,packid INTEGER,level INTEGER,sublevel INTEGER,score INTEGER,friendparseobjectid TEXT, UNIQUE(friendparseobjectid,packid) ON CONFLICT IGNORE)");

        db.execSQL("DROP TABLE IF EXISTS packs");
        // id is the INTEGER PRIMARY KEY, so it is the rowid. Inserting an id that already exists
        // fails instead of replacing the row.
        db.execSQL("CREATE TABLE packs(id INTEGER PRIMARY KEY,name TEXT,title TEXT,navtitle TEXT,description TEXT,category_id INTEGER,categoryname TEXT,purchasetype INTEGER,coins INTEGER,pgroup INTEGER,highlight TEXT,iapprice TEXT,iapproductidentifier TEXT,keywords TEXT,priority INTEGER,publish INTEGER,publishv2 INTEGER,visible INTEGER,version INTEGER,recommendations TEXT,promourl TEXT,promourlimage TEXT)");

        db.execSQL("DROP TABLE IF EXISTS quizpacks");
        db.execSQL("CREATE TABLE quizpacks(id INTEGER,langid TEXT,name TEXT,title TEXT,navtitle TEXT,version INTEGER)");

        db.execSQL("DROP TABLE IF EXISTS quizpackquestions");
        // wordid is the rowid here, so each word id belongs to only one pack row in this table.
        db.execSQL("CREATE TABLE quizpackquestions(wordid INTEGER PRIMARY KEY,packid INTEGER,level INTEGER,imagefile TEXT,word TEXT,columns INTEGER,rows INTEGER,answered INTEGER,productlink TEXT,productlinkdescription TEXT,productlinkimageurl TEXT,productlinkcaption TEXT,productlinkstoreimageurl TEXT)");

        db.execSQL("DROP TABLE IF EXISTS quizpackquestionwords");
        db.execSQL("CREATE TABLE quizpackquestionwords(wordid INTEGER,packid INTEGER,langid TEXT,word TEXT)");

        db.execSQL("DROP TABLE IF EXISTS log");
        // AUTOINCREMENT means ids of deleted rows are never reused. New ids keep rising past the
        // highest id ever issued.
        db.execSQL("CREATE TABLE log(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type INTEGER,fid TEXT,packid INTEGER,timestamp INTEGER,coins INTEGER,value INTEGER,extravalue TEXT,extravalue2 TEXT,extravalue3 TEXT)");

        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("CREATE TABLE notifications(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type INTEGER,playerfid TEXT,fromfid TEXT,fromname TEXT,timestamp INTEGER,packid INTEGER,packtitle TEXT,message TEXT,coins INTEGER,status INTEGER,requestid TEXT)");

        db.execSQL("DROP TABLE IF EXISTS wspuzzle");
        db.execSQL("CREATE TABLE wspuzzle(packid INTEGER,level INTEGER,grid TEXT,objects TEXT)");
    }

    // Upgrade database when version is changed.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch repeats every step from its own version up to DATABASE_VERSION because the
        // branches are exclusive (else-if) and never fall through. For example, a version-3
        // database gets the packs columns, the players columns and the playerpacks columns here,
        // all in one pass. Raising the version means adding the new steps to every branch and
        // adding a branch for the current version. Columns added by ALTER TABLE are NULL in rows
        // that already exist, so readers must accept NULL in them.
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
}
