/*
 * Drives DatabaseHandler against a real SQLite file under Robolectric and checks its results
 * through raw SQL rows, files on disk and requests to a mock web server. Setup idles the main
 * looper, takes the handler singleton and clears the shared App.packData map; teardown clears the
 * wshost system property and stops a server if one was started. Helpers build pack zips, read and
 * decrypt written files, dump query rows as pipe-joined strings and poll for work that the handler
 * finishes in the background. The tests cover schema upgrades, pack import and validation, quiz
 * content, coins and the log upload, player packs and archiving, the store catalogue, friends and
 * word-search packs.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest extends AppTestBase {

    private App app;
    private DatabaseHandler db;
    /**
     * JUnit makes a new instance for each test, so this stays null unless that test starts a
     * server, and close shuts one down only then.
     */
    private MockWebServer server;

    @Before
    public void open() {
        app = (App) RuntimeEnvironment.getApplication();
        // Runs whatever is queued on the main looper before the singleton is fetched, so each test
        // starts with no pending main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
        db = DatabaseHandler.getInstance(app);
        // App.packData is static and outlives a single test, so it is emptied here for the
        // catalogue test, which checks its exact keys.
        App.packData.clear();
    }

    @After
    public void close() throws Exception {
        // The upload test points this property at the mock server; clearing it keeps a stopped
        // server's address from reaching later tests in the same JVM.
        System.clearProperty("wshost");
        if (server != null) server.shutdown();
    }

    // ---- builders: a pack zip with droidpack.xml, images and the two pack pictures ----

    private static String question(int id, int level, String word, String extra) {
        // The grid is always 3 columns by 2 rows and the image is named after the id, so
        // question(4201, ...) refers to 4201.jpg. The extra text goes in verbatim before the
        // closing tag, for example the per-language Word-fr and Word-pt-br elements.
        return "<Question><Id>" + id + "</Id><Level>" + level + "</Level><Image>" + id + ".jpg</Image><Word>" + word
                + "</Word><Columns>3</Columns><Rows>2</Rows>" + extra + "</Question>";
    }

    private static String droidpack(String questions) {
        // The two language blocks become two quizpacks rows, en with Animals and pt-br with
        // Animais, as the import test reads back.
        return "<Pack>\n <Languages>\n  <en><Name>animals</Name><Title>Animals</Title><NavTitle>Anim</NavTitle></en>\n"
                + "  <pt-br><Name>animais</Name><Title>Animais</Title><NavTitle>Anim</NavTitle></pt-br>\n </Languages>\n"
                + questions + "</Pack>";
    }

    /** Pack p: word p*100+1 (level 1, CAT, in French and Brazilian Portuguese) and p*100+2 (level 2, DOG). */
    private File packZip(int p, String... extra) throws Exception {
        // Entries alternate name and content. Besides the xml, the list holds both question images
        // and the two pack pictures, and the caller's extra pairs are appended last. So
        // packZip(42) holds 4201.jpg and 4202.jpg.
        List<String> entries = new ArrayList<>(Arrays.asList("droidpack.xml",
                droidpack(question(p * 100 + 1, 1, "CAT", "<Word-fr>CHAT</Word-fr><Word-pt-br>GATO</Word-pt-br>")
                        + question(p * 100 + 2, 2, "DOG", "")),
                (p * 100 + 1) + ".jpg", "img1", (p * 100 + 2) + ".jpg", "img2", "pack@2x.png", "icon", "packboard@2x.jpg", "board"));
        entries.addAll(Arrays.asList(extra));
        return zip(entries.toArray(new String[0]));
    }

    /**
     * Writes each name/content pair as a deflated entry in a temp file under the cache dir.
     * Arguments must come in pairs, or reading index i + 1 throws.
     */
    private File zip(String... nameThenContent) throws Exception {
        File file = File.createTempFile("pack", ".zip", app.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < nameThenContent.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameThenContent[i]));
                out.write(nameThenContent[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** The entries stored uncompressed, with the bytes of "DAMAGED" changed after their checksum was taken, as a corrupt download has them. */
    private File damaged(List<String> nameThenContent) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameThenContent.size(); i += 2) {
                byte[] data = nameThenContent.get(i + 1).getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(nameThenContent.get(i));
                CRC32 crc = new CRC32();
                crc.update(data);
                // STORED entries must have their size and CRC set before putNextEntry. They also
                // keep the bytes uncompressed, so the text can be found and changed in the raw
                // file.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        File file = File.createTempFile("pack", ".zip", app.getCacheDir());
        // ISO-8859-1 maps every byte to one char and back unchanged, so the replace edits only the
        // matching bytes and leaves the rest of the zip structure intact.
        String raw = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        // "DAMAGED" becomes "DAMAGEd": the length is the same, but the CRC recorded above no
        // longer matches the data.
        Files.write(file.toPath(), raw.replace("DAMAGED", "DAMAGEd").getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private File internalPacks() {
        // Internal pack root; Context.getDir creates the folder when it is absent.
        return app.getDir("packs", Context.MODE_PRIVATE);
    }

    private File externalPacks() {
        File dir = new File(app.getExternalFilesDir(null), "packs");
        // The import needs the folder to exist. mkdirs returns false when it is already there, and
        // that result is ignored.
        dir.mkdirs();
        return dir;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private String decrypt(File file) throws Exception {
        Key key;
        // The key is a Java-serialized Key in pics.dat under the files dir, so this works only
        // after an encrypted import has written that file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getFilesDir(), "pics.dat")))) {
            key = (Key) in.readObject();
        }
        // The text comes back equal to the original only if the import encrypted the file with
        // this same transformation and key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8);
    }

    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Queries through the handler's own connection. Each row becomes its columns joined by
        // '|', and a null column becomes the text null, as in "3002|0|500|null".
        try (Cursor c = db.dbWritable.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about five seconds. Each pass idles the main
        // looper so that callbacks posted by background work run; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static HashMap<String, Object> map(Object... keyThenValue) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys must be Strings or the cast throws, and a repeated key keeps its last value.
        for (int i = 0; i < keyThenValue.length; i += 2) map.put((String) keyThenValue[i], keyThenValue[i + 1]);
        return map;
    }

    // ---- open ----

    private static final String V5 = " players.packtokensv2 players.xp players.previousxp players.hammers players.addfirsthints"
            + " players.addrandomhints players.removeletterhints playerpacks.newlevel playerpacks.newlevelprogress";
    /** What onUpgrade adds to a database of version 1..5, i.e. what that version lacked. */
    private static final String[] ADDED_TO = {
        "players.packslots players.packtokens quizpackquestions.productlink quizpackquestions.productlinkdescription"
            + " quizpackquestions.productlinkimageurl quizpackquestions.productlinkcaption"
            + " quizpackquestions.productlinkstoreimageurl wspuzzle packs.recommendations packs.promourl packs.promourlimage" + V5,
        "wspuzzle packs.recommendations packs.promourl packs.promourlimage" + V5,
        "packs.recommendations packs.promourl packs.promourlimage" + V5,
        "packs.promourl packs.promourlimage" + V5,
        V5.trim(),
    };

    /**
     * Maps each user table to its sorted column names, skipping SQLite's internal tables and
     * android_metadata. Two schemas then compare equal whatever order the columns were added in.
     */
    private Map<String, TreeSet<String>> schema() {
        Map<String, TreeSet<String>> schema = new TreeMap<>();
        for (String table : rows("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'")) {
            schema.put(table, new TreeSet<>(rows("SELECT name FROM pragma_table_info('" + table + "')")));
        }
        return schema;
    }

    @Test
    public void opensWithTheFullSchemaAndUpgradesEachOlderVersionKeepingItsData() throws Exception {
        Map<String, TreeSet<String>> created = schema();
        assertEquals(12, created.size());
        assertEquals(18, created.get("players").size());
        // A fresh database opens at version 6, the version every upgrade below must reach.
        assertEquals(6, db.dbWritable.getVersion());

        // Clearing the singleton by reflection makes getInstance build a new handler, which opens
        // the rewritten file and upgrades it.
        Field instance = DatabaseHandler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        for (int version = 1; version <= 5; version++) {
            db.close();
            instance.set(null, null);
            app.deleteDatabase("100PICS");
            SQLiteDatabase old = app.openOrCreateDatabase("100PICS", Context.MODE_PRIVATE, null);
            // Builds the current schema, then strips what ADDED_TO lists for this version, which
            // leaves a file shaped like that older version.
            db.onCreate(old);
            for (String added : ADDED_TO[version - 1].split(" ")) {
                String[] tableColumn = added.split("\\.");
                // A name without a dot is a table and is dropped; table.column drops one column.
                // For example, "players.xp" runs ALTER TABLE players DROP COLUMN xp.
                old.execSQL(tableColumn.length == 1 ? "DROP TABLE " + added : "ALTER TABLE " + tableColumn[0] + " DROP COLUMN " + tableColumn[1]);
            }
            // These rows are written before the upgrade and read back after it, which proves the
            // upgrade keeps existing data.
            old.execSQL("INSERT INTO players(id,name,coins,active) VALUES(7,'Old',40,1)");
            old.execSQL("INSERT INTO quizpackquestions(wordid,packid,level,word,answered) VALUES(901,9,1,'OLD',0)");
            // Storing the old version number makes the next open go through the upgrade path from
            // it up to 6.
            old.setVersion(version);
            old.close();

            db = DatabaseHandler.getInstance(app);
            assertEquals("from version " + version, created, schema());
            assertEquals(6, db.dbWritable.getVersion());
            Player player = db.getPlayer();
            assertEquals(7, player.getId());
            assertEquals(40, player.getCoins());
            assertEquals("OLD", db.getQuizPackQuestionForLevel(9, 1, false).getWord());
        }
    }

    // ---- pack import ----

    @Test
    public void importsAPackIntoInternalStorageAndEncryptedIntoExternalStorage() throws Exception {
        // A leftover file in the pack folder must be gone after the import, because the listing
        // below allows only the four pack files.
        new File(internalPacks(), "42").mkdirs();
        new File(internalPacks(), "42/stale.jpg").createNewFile();
        // This entry's name leads out of the pack folder; the check below shows nothing is written
        // beside the folder under that name.
        File zip = packZip(42, "../outside.jpg", "evil");

        // With the last argument true, the import also creates player 1's pack at level 1. The
        // broken-pack test shows that false leaves no player pack.
        assertTrue(db.importPack(zip, app, 42, 1, true, internalPacks(), false, true));
        File dir = new File(internalPacks(), "42");
        assertEquals("img1", read(new File(dir, "4201.jpg")));
        // Only the two images and the two pack pictures remain: droidpack.xml is not kept in the
        // folder, and the stale file was removed.
        assertEquals(new TreeSet<>(Arrays.asList("4201.jpg", "4202.jpg", "pack@2x.png", "packboard@2x.jpg")), new TreeSet<>(Arrays.asList(dir.list())));
        assertFalse(new File(internalPacks(), "outside.jpg").exists());
        assertTrue(db.validatePack(42, 0));
        assertEquals(Arrays.asList("42|en|Animals", "42|pt-br|Animais"), rows("SELECT id, langid, title FROM quizpacks ORDER BY langid"));
        assertEquals(Arrays.asList("4201|1|CAT|4201.jpg", "4202|2|DOG|4202.jpg"), rows("SELECT wordid, level, word, imagefile FROM quizpackquestions WHERE packid=42"));
        assertEquals(1, db.getPlayerPack(1, 42).getLevel());

        // again, into external storage as the download does: files but the pack xml are encrypted with the app's key
        assertTrue(db.importPack(zip, app, 42, 1, true, externalPacks(), true, true));
        File ext = new File(externalPacks(), "42");
        // The stored bytes differ from the plain text, yet decrypting them with the key in
        // pics.dat gives back "img1".
        assertFalse("img1".equals(read(new File(ext, "4201.jpg"))));
        assertEquals("img1", decrypt(new File(ext, "4201.jpg")));
        assertEquals("board", decrypt(new File(ext, "packboard@2x.jpg")));
        assertTrue(db.validatePack(42, 1));
        // Importing the same pack a second time leaves two quizpacks rows, one per language, not
        // four.
        assertEquals(2, rows("SELECT * FROM quizpacks").size());
    }

    @Test
    public void importReportsABrokenPackAndValidationMissingFiles() throws Exception {
        // An xml cut off mid-element fails the import.
        assertFalse(db.importPack(zip("droidpack.xml", "<Pack><Languages>", "1.jpg", "x"), app, 43, 1, true, internalPacks(), false, true));
        // A zip with no droidpack.xml fails as well, and no player pack is created: a missing
        // player pack reads back with player id 0.
        assertFalse(db.importPack(zip("4301.jpg", "x"), app, 43, 1, true, internalPacks(), false, true));
        assertEquals(0, db.getPlayerPack(1, 43).getPlayerId());
        assertFalse(db.validatePack(43, 0));

        File zip = zip("droidpack.xml", droidpack(question(4401, 1, "CAT", "")), "4401.jpg", "img", "pack@2x.png", "icon");
        assertTrue(db.importPack(zip, app, 44, 1, true, internalPacks(), false, false));
        assertEquals(0, db.getPlayerPack(1, 44).getPlayerId());
        assertFalse(db.validatePack(44, 0));
        new File(internalPacks(), "44/packboard@2x.jpg").createNewFile();
        assertTrue(db.validatePack(44, 0));
        // Deleting a question image makes validation fail again, so it checks each question's
        // image as well as the pack pictures.
        new File(internalPacks(), "44/4401.jpg").delete();
        assertFalse(db.validatePack(44, 0));
    }

    // ---- quiz content ----

    @Test
    public void quizContentReadsAndWritesQuestionsWordsAndAnsweredFlags() throws Exception {
        assertTrue(db.importPack(packZip(42), app, 42, 1, true, internalPacks(), false, false));

        // Locale pt/BR resolves to the pt-br title. fr has no block of its own, so the English
        // title comes back.
        assertEquals("Animais", db.getQuizPack(42, "pt", "BR").getTitle());
        assertEquals("Animals", db.getQuizPack(42, "fr", "FR").getTitle());
        // An unknown pack yields an object with id 0 rather than null.
        assertEquals(0, db.getQuizPack(77, "en", "GB").getId());
        assertEquals("CAT", db.getQuizPackQuestionForLevel(42, 1, false).getWord());
        assertEquals("DOG", db.getQuizPackQuestionForLevel(42, 2, true).getWord());
        assertEquals(Arrays.asList(4202), db.getQuizPackQuestionWordIdsForLevel(42, 2));
        assertEquals(2, db.getQuizPackQuestionForWordId(4202).getLevel());
        assertEquals("DOG", db.getQuizPackQuestionForLevel(2).getWord());
        // The second language wins when it has a word, and the first is the fallback. 4201 gives
        // GATO for pt-br and CHAT when de has none. 4202 has neither, so the result is null and
        // the English column is not used.
        assertEquals("GATO", db.getQuizPackQuestionWord(4201, "fr", "pt-br"));
        assertEquals("CHAT", db.getQuizPackQuestionWord(4201, "fr", "de"));
        assertNull(db.getQuizPackQuestionWord(4202, "fr", "de"));

        // Returns the number of rows changed. Afterwards the call with true skips the answered CAT
        // and returns null.
        assertEquals(1, db.setPackQuestionAnswered(4201));
        assertNull(db.getQuizPackQuestionForLevel(42, 1, true));
        assertTrue(db.getQuizPackQuestionWordIdsForLevel(42, 1).isEmpty());
        // One row is reset, and level 1 lists 4201 again.
        assertEquals(1, db.resetPackQuestionAnswered(1));
        assertEquals(Arrays.asList(4201), db.getQuizPackQuestionWordIdsForLevel(42, 1));

        // Builds a pack, a question and a French word by hand through the add methods, without any
        // zip.
        QuizPack pack = new QuizPack();
        pack.Id = 77;
        db.addQuizPack(pack);
        QuizPackQuestion question = new QuizPackQuestion();
        question.WordId = 7701;
        question.PackId = 77;
        question.Word = "OWL";
        db.addQuizPackQuestion(question);
        QuizPackQuestionWord word = new QuizPackQuestionWord();
        word.WordId = 7701;
        word.PackId = 77;
        word.LanguageId = "fr";
        word.Word = "HIBOU";
        db.addQuizPackQuestionWord(word);
        assertTrue(db.getQuizPackAvailable(77));
        assertEquals("OWL", db.getQuizPackQuestionForPackWordID(77, 7701).getWord());
        assertEquals("HIBOU", db.getQuizPackQuestionWord(7701, "en", "fr"));

        // Removing the questions leaves the pack available. Only removeQuizPackPack makes it
        // unavailable, and it also removes the pack's translated words.
        db.removeAllQuizPackQuestions(42);
        assertTrue(db.getQuizPackQuestionsForPack(42).isEmpty());
        assertTrue(db.getQuizPackAvailable(42));
        db.removeQuizPackPack(77);
        assertFalse(db.getQuizPackAvailable(77));
        assertNull(db.getQuizPackQuestionWord(7701, "en", "fr"));
    }

    // ---- player, coins, ledger and log upload ----

    private List<String> logBodies(int count) throws Exception {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/log/upload.php", request.getPath());
            bodies.add(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
        }
        return bodies;
    }

    @Test
    public void playerCoinsAndTheLedgerWriteLogRowsThatAnUploadSendsAndClears() throws Exception {
        server = new MockWebServer();
        // Five failures, then one success. The upload after each of the five ledger writes fails,
        // so the log rows stay; the one after the last spend succeeds, and the log is emptied.
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        // The trailing slash is dropped, so appending /log/upload.php gives a single slash in the
        // request path.
        System.setProperty("wshost", server.url("").toString().replaceAll("/$", ""));

        // With no player stored yet, getPlayer returns one with id 0.
        assertEquals(0, db.getPlayer().getId());
        Player player = new Player();
        player.Id = 1;
        player.Coins = 40;
        player.Active = 1;
        assertEquals(1, db.addPlayer(player));
        // Adds 15 to the stored 40 and returns one updated row, which gives 55 below.
        assertEquals(1, db.incrementPlayerCoins(1, 15));
        assertEquals(55, db.getPlayer().getCoins());
        player.Coins = 70;
        player.Xp = 120;
        player.Hammers = 3;
        assertEquals(1, db.updatePlayer(player));
        Player read = db.getPlayer();
        assertEquals(Arrays.asList(1, 70, 120, 3), Arrays.asList(read.getId(), read.getCoins(), read.getXp(), read.getHammers()));

        // bought 500 once and 100 twice, then 550 spent from the largest bucket first; uploads fail: rows stay
        assertEquals(0, db.purchasePlayerCoins(1, 500));
        // The two 100 purchases share one bucket with amount 200. The spend of 550 empties the 500
        // bucket and then takes 50 from that one, leaving 150.
        assertEquals(0, db.purchasePlayerCoins(1, 100));
        assertEquals(1, db.purchasePlayerCoins(1, 100));
        db.spendPlayerCoins(1, 550, 7);
        assertEquals(Arrays.asList("1|500|0", "1|100|150"), rows("SELECT playerid, purchaseamount, amount FROM playercoins ORDER BY purchaseamount DESC"));
        // One upload request per ledger write, each answered with 500.
        List<String> bodies = logBodies(5);
        // Lets main-thread callbacks from the failed uploads run before the log rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("3002|0|500|null", "3002|0|100|null", "3002|0|100|null", "3004|7|500|500", "3004|7|100|50"),
                rows("SELECT type, packid, value, extravalue FROM log ORDER BY id"));
        // The upload that carries the 50 spend also carries the first 500 purchase, so each upload
        // sends every pending log row, not only the newest.
        String all = bodies.stream().filter(b -> b.contains("\"extravalue\":\"50\"")).findFirst().get();
        assertTrue(all, all.contains("action=sendlog") && all.contains("\"type\":3002") && all.contains("\"value\":500"));

        // Only the 100 bucket has coins left, so 150 drops to 140. Ascending order puts that
        // bucket first.
        db.spendPlayerCoins(1, 10, 7);
        assertEquals("1|100|140", rows("SELECT playerid, purchaseamount, amount FROM playercoins ORDER BY purchaseamount").get(0));
        // This sixth request gets "ok", after which the log rows are deleted off the main thread,
        // hence the polling.
        logBodies(1);
        await(() -> rows("SELECT id FROM log").isEmpty());
    }

    // ---- player packs ----

    @Test
    public void playerPacksAreCreatedUpdatedCountedAndSyncedAsAProgressString() throws Exception {
        assertTrue(db.importPack(packZip(42), app, 42, 1, true, internalPacks(), false, false));
        // Pack 43 was never imported, so no player pack is created for it and it reads back with
        // player id 0.
        db.createPlayerPack(42, 1);
        db.createPlayerPack(43, 1);
        PlayerPack pack = db.getPlayerPack(1, 42);
        assertEquals(Arrays.asList(1, 42, 1, 0), Arrays.asList(pack.getPlayerId(), pack.getPackId(), pack.getLevel(), pack.getSubLevel()));
        assertEquals(0, db.getPlayerPack(1, 43).getPlayerId());

        pack.setLevel(3);
        pack.setSubLevel(2);
        pack.setParseObjectId("obj42");
        // The update lands in the background, so the test polls for level 3 before reading other
        // fields.
        db.updatePlayerPack(pack);
        await(() -> db.getPlayerPack(1, 42).getLevel() == 3);
        assertEquals("obj42", db.getPlayerPack(1, 42).getParseObjectId());
        // Pack 60 at level 21 and pack 1 at level 4, sublevel 1, are stored directly without
        // importing.
        for (int[] p : new int[][] {{60, 21, 0}, {1, 4, 1}}) {
            PlayerPack other = new PlayerPack();
            other.setPlayerId(1);
            other.setPackId(p[0]);
            other.setLevel(p[1]);
            other.setSubLevel(p[2]);
            db.addPlayerPack(other);
        }
        for (int id : new int[] {42, 60, 1}) {
            Pack store = new Pack();
            store.setId(id);
            store.setPublishV2(1);
            // Each pack gets a store row with publishV2 set, added one at a time.
            db.addPacks(new Pack[] {store});
        }

        // Pack 1 is missing from both lists, while 60 appears only when the flag is true.
        assertEquals(Arrays.asList(42), db.getAllPlayerPacks(1, false).stream().map(PlayerPack::getPackId).collect(toList()));
        assertEquals(Arrays.asList(42, 60), db.getAllPlayerPacks(1, true).stream().map(PlayerPack::getPackId).collect(toList()));
        assertEquals(2, db.getPlayerPackCount(1));
        assertEquals(1, db.getPlayerCompletedPackCount(1));
        // The score sums (level - 1) * 5 + sublevel over packs 42 and 60: (3 - 1) * 5 + 2 = 12
        // plus (21 - 1) * 5 = 100 gives 112. Pack 1 does not count.
        assertEquals((2 + 20) * 5 + 2, db.getPlayerScore(1));

        String progress = db.getPackListForParse(0);
        // Each player pack becomes packId-progress-0 with the same progress formula. Pack 1 gives
        // (4 - 1) * 5 + 1 = 16.
        assertEquals("42-12-0,60-100-0,1-16-0", progress);
        db.dbWritable.delete("playerpacks", null, null);
        // After the table is wiped, the string restores the same progress, the trailing comma is
        // skipped, and the result counts the packs written.
        assertTrue(db.updatePlayerPacksFromString(1, progress + ",") > 0);
        assertEquals(progress, db.getPackListForParse(0));
        // 4 is below the stored 12, so 42 is left alone; "60-x-0" and "77" cannot be parsed and
        // are skipped.
        db.updatePlayerPacksFromString(1, "42-4-0,60-x-0,77");
        // 13 is above 12, so it is applied. Progress only moves forward from a string.
        db.updatePlayerPacksFromString(1, "42-13-0");
        assertEquals("42-13-0,60-100-0,1-16-0", db.getPackListForParse(0));

        // Returns the newest updatedate among the maps. Pack 42 rises to (4 - 1) * 5 = 15, and the
        // new pack 61 gets (2 - 1) * 5 + 1 = 6. Pack 60's level 1 is below its 100, so it stays.
        Date latest = db.updatePlayerPacks(1, Arrays.asList(
                map("packId", 42, "level", 4, "sublevel", 0, "objectid", "o1", "updatedate", new Date(5000)),
                map("packId", 61, "level", 2, "sublevel", 1, "objectid", "o2", "updatedate", new Date(9000)),
                map("packId", 60, "level", 1, "sublevel", 0, "objectid", "o3", "updatedate", new Date(1000))));
        assertEquals(new Date(9000), latest);
        assertEquals("42-15-0,60-100-0,1-16-0,61-6-0", db.getPackListForParse(0));
    }

    @Test
    public void savingPlayerPackProgressClosesItsCursorAndQuickUpdatesApplyInOrderOnOneThread() throws Exception {
        // the handler's queries go through a connection that keeps each cursor it opens
        List<Cursor> cursors = new ArrayList<>();
        SQLiteDatabase own = db.dbWritable;
        // Reopens the same file with a cursor factory that records every cursor, then puts that
        // connection in the handler's place.
        db.dbWritable = SQLiteDatabase.openDatabase(own.getPath(), (d, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        PlayerPack pack = new PlayerPack();
        pack.setPlayerId(1);
        pack.setPackId(42);
        pack.setLevel(1);
        db.addPlayerPack(pack);
        db.addPlayerPack(pack);
        // Checked before the connection closes, so only the handler's own closing can make this
        // true.
        boolean closed = cursors.stream().allMatch(Cursor::isClosed);
        db.dbWritable.close();
        // Restores the original connection for the rest of the test and for later tests.
        db.dbWritable = own;
        assertEquals(2, cursors.size());
        assertTrue(closed);

        // twenty quick updates reach the database in call order, and leave no thread behind each
        int threads = Thread.getAllStackTraces().size();
        // Level 21 is sent last, so it is the final stored value only if the updates apply in call
        // order.
        for (int level = 2; level <= 21; level++) {
            PlayerPack update = new PlayerPack();
            update.setPlayerId(1);
            update.setPackId(42);
            update.setLevel(level);
            db.updatePlayerPack(update);
        }
        await(() -> db.getPlayerPack(1, 42).getLevel() == 21);
        // Twenty updates may add fewer than ten threads in all, which rules out one lasting thread
        // per update.
        assertTrue(Thread.getAllStackTraces().size() < threads + 10);
    }

    @Test
    public void archivingRemovesTheOldestStalePacksOnlyWhenThePackFoldersPass100MB() throws Exception {
        for (int p = 42; p <= 44; p++) {
            assertTrue(db.importPack(packZip(p), app, p, 1, true, internalPacks(), false, true));
            // Stamps 42000, 43000 and 44000 make 42 the least recently played and 44 the most.
            db.dbWritable.execSQL("UPDATE playerpacks SET lastplaytimestamp=? WHERE packid=?", new Object[] {1000 * p, p});
        }
        db.archivePlayerPacks(1);
        // While the folders are small, archiving removes nothing.
        assertTrue(db.validatePack(42, 1));

        try (RandomAccessFile big = new RandomAccessFile(new File(internalPacks(), "43/big.bin"), "rw")) {
            // Sets a file length of 101 << 20 = 105,906,176 bytes in pack 43's folder, which
            // pushes the total past 100 MB.
            big.setLength(101L << 20);
        }
        db.archivePlayerPacks(1);
        // Removing 42 alone would still leave the large file, so 43 goes as well. 44, played most
        // recently, stays. The player's progress row for 42 survives at level 1.
        assertFalse(db.getQuizPackAvailable(42) || db.getQuizPackAvailable(43));
        assertFalse(new File(internalPacks(), "42").exists() || new File(internalPacks(), "43").exists());
        assertTrue(db.validatePack(44, 1));
        assertEquals(1, db.getPlayerPack(1, 42).getLevel());
    }

    // ---- store catalogue ----

    @Test
    public void storeCataloguePublishesByRegionLanguageAndVersionAndFeedsThePackLists() throws Exception {
        // Marks pack 6 as featured before the catalogue is stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("featuredpackid", 6).apply();
        // Region gb, language en and app version 400. Pack 3 is denied in gb, 4 is published only
        // in us, 5 needs version 500, and the last map has no packId.
        db.addStorePacks(Arrays.asList(
                map("packId", 1, "title", "One", "en_title", "One EN", "rowNum", 2, "colNum", 1, "coins", 50,
                        "regionPublishAvailable", "any", "languageAvailable", "en,fr,", "recommendations", "3,4,5"),
                map("packId", 2, "title", "Two", "rowNum", 1, "colNum", 3, "regionPublishAvailable", "gb,us", "languageAvailable", "en,"),
                map("packId", 3, "rowNum", 1, "colNum", 4, "regionPublishAvailable", "any", "regionPublishDenied", "gb", "languageAvailable", "en,"),
                map("packId", 4, "rowNum", 1, "colNum", 5, "regionPublishAvailable", "us", "languageAvailable", "en,"),
                map("packId", 5, "rowNum", 1, "colNum", 6, "regionPublishAvailable", "any", "languageAvailable", "en,", "minappversion", 500),
                map("packId", 6, "rowNum", 3, "colNum", 3, "purchaseType", 1, "regionPublishAvailable", "any", "languageAvailable", "fr,"),
                map("title", "no id")), "gb", "en", 400);

        // Category and priority come from rowNum and colNum, as with 2 at 1/3 and 1 at 2/1. Pack
        // 6, the featured one, comes first with 1/1, purchase type 0 and visible 0 rather than its
        // map values.
        assertEquals(Arrays.asList("6:1/1/0/0", "2:1/3/0/1", "1:2/1/0/1"), db.getAllPacks("en", "GB").stream().map(pack -> pack.getId() + ":"
                + pack.getCategoryID() + "/" + pack.getPriority() + "/" + pack.getPurchaseType() + "/" + pack.getVisible()).collect(toList()));
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "6")), new TreeSet<>(App.packData.keySet()));
        // The en_title value replaces title for English.
        assertEquals("One EN", App.packData.get("1").getTitle());
        assertEquals(1, App.packData.get("1").getVersion());
        // Lists the free packs comma-terminated. Pack 6, with purchaseType 1 in its map, is not
        // included.
        assertEquals("2,1,", db.getFreePacks("", ""));

        // Pack 4, given in the list, is left out of pack 1's recommendations 3, 4 and 5. Packs 3
        // and 5 come back with empty titles because their maps have none.
        assertEquals(Arrays.asList("2:Two", "3:", "5:"),
                db.getRecommendedPacks(1, Arrays.asList("4"), "2,").stream().map(pack -> pack.packId + ":" + pack.packTitle).collect(toList()));

        db.addStorePacks(Arrays.asList(map("packId", 7, "title", "Seven", "enus_title", "Seven US", "regionPublishAvailable", "ca",
                "languageAvailable", "en-us,")), "ca", "en", 400);
        // Region ca and language en-us pick the enus_title, and the pack is stored both published
        // and visible.
        assertEquals(Arrays.asList("Seven US|1|1"), rows("SELECT title, publishv2, visible FROM packs WHERE id=7"));

        List<Map<String, Object>> cache = new ArrayList<>();
        cache.add(map("packId", 8, "title", "Eight", "enus_title", "Eight US", "regionPublishAvailable", "us", "languageAvailable", "en-us,", "hidden", true));
        cache.add(map("packId", 9, "title", "Nine", "rowNum", 4, "regionPublishAvailable", "any", "regionPublishDenied", "us", "languageAvailable", "en-us,"));
        db.addCachePacks(cache, "us", "en");
        // Hidden pack 8 is stored with visible 0. Pack 9 is denied in us, so it gets publishv2 0
        // but stays visible, with category 4 from its rowNum.
        assertEquals(Arrays.asList("8|Eight US|1|0|0", "9|Nine|0|1|4"), rows("SELECT id, title, publishv2, visible, category_id FROM packs WHERE id>7"));

        db.resetStorePacks();
        assertTrue(db.getAllPacks("en", "GB").isEmpty());
        // After the reset, the pack list and the free list are both empty.
        assertEquals("", db.getFreePacks("", ""));
    }

    // ---- friends ----

    @Test
    public void friendsAreAddedOncePerPlayerAndRankedByTheirPackProgress() throws Exception {
        // Keys without quotes and single-quoted strings parse leniently. The repeated f1 is not
        // added, so the count is 2 and the first name, Ann, is kept.
        JSONArray friends = new JSONArray("[{id:'f1',name:'Ann',first_name:'A',last_name:'N'},{id:'f2',name:'Bob'},{id:'f1',name:'Ann again'}]");
        assertEquals(2, db.addFriends(friends, "me"));
        Friend carl = new Friend();
        carl.setFid("f3");
        carl.setName("Carl");
        db.addFriend(carl, "other");
        // Names missing from the JSON are stored as empty strings, while a Friend built in code
        // without them stores null.
        assertEquals(Arrays.asList("f1|me|Ann|A|N", "f2|me|Bob||", "f3|other|Carl|null|null"), rows("SELECT fid, playerfid, name, firstname, lastname FROM friends ORDER BY fid"));

        // no code in the app writes friendpacks: the test puts the friends' progress there
        for (Object[] row : new Object[][] {{"f1", 1, 3, 2}, {"f1", 2, 1, 4}, {"f2", 1, 2, 0}, {"f2", 9, 5, 0}}) {
            db.dbWritable.execSQL("INSERT INTO friendpacks(fid, packid, level, sublevel) VALUES(?,?,?,?)", row);
        }
        // Scores use (level - 1) * 5 + sublevel summed per friend. For f1, 12 + 4 = 16; for f2, 5
        // + 20 = 25. Higher scores come first.
        assertEquals(Arrays.asList("f2:Bob:25", "f1:Ann:16"),
                db.getFriendsScores("me").stream().map(f -> f.getFid() + ":" + f.getName() + ":" + f.getScore()).collect(toList()));
        // For pack 1, f2 at level 2 comes before f1 at level 3.
        assertEquals(Arrays.asList("f2:2", "f1:3"), db.getFriendsPackScores("me", 1, 5).stream().map(f -> f.Fid + ":" + f.Level).collect(toList()));

        Pack pack = new Pack();
        pack.setId(1);
        db.addPacks(new Pack[] {pack});
        // Only pack 1 has a packs row, and only the friends' rows for pack 1 are returned; those
        // for packs 2 and 9 are not.
        assertEquals(Arrays.asList("f1:1:3/2", "f2:1:2/0"),
                db.getFriendsPackDetails("").stream().map(f -> f.Fid + ":" + f.PackId + ":" + f.Level + "/" + f.SubLevel).collect(toList()));
    }

    // ---- word-search packs ----

    @Test
    public void wordSearchPackImportsItsPuzzlesByLevelAndValidates() throws Exception {
        StringBuilder questions = new StringBuilder();
        // The ../../ws.jpg entry leads out of the pack folder; the check below shows no ws.jpg
        // lands in the external files root.
        List<String> entries = new ArrayList<>(Arrays.asList("pack@2x.png", "icon", "packboard@2x.jpg", "board", "../../ws.jpg", "evil"));
        Map<String, Object> puzzle = new HashMap<>();
        for (int level = 1; level <= 5; level++) {
            questions.append(question(5000 + level, 9, "W" + level, ""));
            entries.addAll(Arrays.asList((5000 + level) + ".jpg", "img" + level));
            // Puzzle 1 lists two words with spaces around the comma, and the others list one each.
            puzzle.put("puzzle" + level + "wordids", level == 1 ? "5001 , 5006" : String.valueOf(5000 + level));
            puzzle.put("puzzle" + level, "GRID" + level);
            puzzle.put("puzzle" + level + "objects", level == 1 ? "a,b" : "c");
        }
        // 5006 has no puzzle of its own but is listed in puzzle 1, so it ends up at level 1.
        questions.append(question(5006, 9, "W6", ""));
        entries.addAll(Arrays.asList("droidpack.xml", droidpack(questions.toString()), "5006.jpg", "img6"));
        File zip = zip(entries.toArray(new String[0]));

        // Before any import, the pack has no valid puzzles.
        assertFalse(db.validateWSPuzzlesForPack(50));
        assertTrue(db.importWSPack(zip, app, 50, 1, false, externalPacks(), true, true, puzzle));
        assertEquals("img6", decrypt(new File(externalPacks(), "50/5006.jpg")));
        assertFalse(new File(app.getExternalFilesDir(null), "ws.jpg").exists());
        assertTrue(db.validatePack(50, 1));
        assertTrue(db.validateWSPuzzlesForPack(50));
        Map<String, String> first = db.getWSPuzzlesForPack(50, 1);
        assertEquals("GRID1", first.get("grid"));
        // Objects pair up with the word ids by position, and the spaces are trimmed: "a,b" with
        // "5001 , 5006" gives "a/no/5001,b/no/5006".
        assertEquals("a/no/5001,b/no/5006", first.get("objects"));
        assertEquals("c/no/5003", db.getWSPuzzlesForPack(50, 3).get("objects"));
        // There is no puzzle 6, so the result is an empty map rather than null.
        assertTrue(db.getWSPuzzlesForPack(50, 6).isEmpty());
        // The puzzle lists set the levels and override the Level 9 given in the xml.
        assertEquals(Arrays.asList("5001|1", "5006|1", "5002|2", "5003|3", "5004|4", "5005|5"),
                rows("SELECT wordid, level FROM quizpackquestions WHERE packid=50 ORDER BY level, wordid"));
        assertEquals(1, db.getPlayerPack(1, 50).getLevel());

        // a valid pack is not unpacked again; a cancelled download is, and a broken pack reports false
        File broken = zip("droidpack.xml", "<Pack>");
        // Player 2 still gets its own pack at level 1 even though the zip is broken.
        assertTrue(db.importWSPack(broken, app, 50, 2, false, externalPacks(), true, true, puzzle));
        assertEquals(1, db.getPlayerPack(2, 50).getLevel());
        assertFalse(db.importWSPack(broken, app, 50, 1, true, externalPacks(), true, true, puzzle));

        // an image whose bytes do not match their checksum fails the import of the encrypted pack
        entries.set(entries.size() - 1, "DAMAGED");
        // The last entry is 5006.jpg, now holding "DAMAGED". Its stored CRC no longer matches the
        // altered bytes, and the import reports false.
        assertFalse(db.importWSPack(damaged(entries), app, 50, 1, true, externalPacks(), true, true, puzzle));
    }
}
