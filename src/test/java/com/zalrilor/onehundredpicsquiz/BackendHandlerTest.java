/*
 * Exercises BackendHandler through the Firebase classes on the test classpath. Firestore documents
 * are written and read directly, storage objects are plain files under a temporary folder named by
 * the firebase.storage.dir property, and a MockWebServer takes the score server's requests. A
 * single receiver records the action of each listed local broadcast in heard, and most tests
 * assert that list. For that reason start() first runs the main looper, so App.onCreate's config
 * fetch and anonymous sign-in can finish, and then empties the list. Most calls complete on the
 * main looper, so each step is followed by idle() before its results are checked.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackendHandlerTest extends AppTestBase {

    /**
     * Only these actions are recorded in heard. A test that asserts the whole list sees every one
     * of them, in the order they arrived.
     */
    private static final String[] BROADCASTS = {"firebase-config-received", "pack-download-success",
        "pack-download-failure", "trigger-skip", "iap-purchase-complete", "trigger-pack-download", "fb-login-complete",
        "store-refresh-complete", "profile-update-complete"};

    /**
     * A fresh folder for each test, removed afterwards, holds the storage objects.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final MockWebServer scoreServer = new MockWebServer();
    private final List<String> heard = new ArrayList<>();
    private App app;
    private File storage;
    private SharedPreferences prefs;
    private FirebaseFirestore firestore;

    @Before
    public void setUp() throws IOException {
        // The score server that profile changes tell: here, on this machine
        scoreServer.start();
        // The URL carries the server's port and the /scoremanager/ path.
        System.setProperty("scoremanager.url", scoreServer.url("/scoremanager/").toString());
        storage = temp.newFolder("storage");
        System.setProperty("firebase.storage.dir", storage.getPath());
        // Robolectric has already built the App for this test, and this takes that instance.
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        firestore = FirebaseFirestore.getInstance();
        IntentFilter filter = new IntentFilter();
        for (String action : BROADCASTS) {
            filter.addAction(action);
        }
        // The receiver is not unregistered. AppTestBase drops the LocalBroadcastManager singleton
        // after each test, so the receiver does not carry over.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() throws IOException {
        // JUnit runs this before AppTestBase's @After, which then points scoremanager.url back at
        // its loopback value.
        System.clearProperty("scoremanager.url");
        System.clearProperty("firebase.storage.dir");
        scoreServer.shutdown();
    }

    @Test
    public void remoteConfigSetsTheAppSettingsAndTheAdConfigOfTheAdsDay() {
        // App.onCreate has asked for the config; its answer is read when the main looper runs
        Map<String, Object> values = new HashMap<>();
        // Starts from every current value as a string and then overrides the keys under test, so
        // setting the defaults keeps the rest as they were.
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : BackendHandler.firebaseConfig.getAll().entrySet()) {
            values.put(entry.getKey(), entry.getValue().asString());
        }
        values.put("AddLetterCoins_Android", 40);
        values.put("HintNotificationTime_GP_Celeb", "20:30");
        // Split at the commas into competitionPrizes.
        values.put("LeaderboardPrizes", "900,450,200");
        // day,banners,freePackVideo,paidPackVideo,newSession,loadGame,returnFromGame,returnFromPP,pic1..pic5
        // [,pic6..pic10,nextLevel,minAdIntervalSeconds]: rows apply up to the ads day, later rows over earlier
        values.put("AdControl_Android", "0,1,1,0,1,1,1,1,1,1,1,1,1"
            + "|2,2,2,0,2,2,2,2,2,2,2,2,2,26,27,28,29,30,31,45"
            + "|4,4,4,0,4,4,4,4,4,4,4,4,4,46,47,48"
            + "|9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9");
        BackendHandler.firebaseConfig.setDefaultsAsync(values);
        // Fixing the ads day at 4 fixes which rows apply. commit writes the value before idle()
        // runs.
        prefs.edit().putInt("adsdayoverride", 4).commit();
        idle();

        // Config handling ran: the flag is set and exactly one config broadcast was sent.
        assertTrue(App.configReceived);
        assertEquals(Collections.singletonList("firebase-config-received"), heard);
        assertEquals(40, App.addHintCoins);
        assertEquals("20:30", prefs.getString("hintnotificationtime", null));
        assertArrayEquals(new String[] {"900", "450", "200"}, App.competitionPrizes);
        // With ads day 4, rows 0, 2 and 4 apply in order, and row 9 does not.
        assertEquals(4, App.adsDay);
        AdConfig ads = App.adConfig;
        assertEquals(4, ads.getDay());
        // Row 4's banners value replaces row 2's value of 2.
        assertEquals(4, ads.getBanners());
        assertEquals(4, ads.getReturnFromPPAd());
        assertEquals(4, ads.getPic4());
        // Row 4 has only 16 fields, and its 46, 47 and 48 are not taken. pic6, pic10, nextLevel
        // and the interval keep row 2's 26, 30, 31 and 45.
        assertEquals(26, ads.getPic6());
        assertEquals(30, ads.getPic10());
        assertEquals(31, ads.getNextLevel());
        assertEquals(45, ads.getMinAdIntervalSeconds());
        // fixed after the rows
        assertEquals(3, ads.getPic5());
        assertEquals(1, ads.getPaidPackVideo());
    }

    @Test
    public void anonymousStartCreatesTheUserRecordWithTheLocalPacks() {
        // Each pack entry gets a third field of 0 on its way to the user record, so 12-7 becomes
        // 12-7-0.
        db().updatePlayerPacksFromString(0, "12-7,15-3");
        idle();

        // The signed-in user's uid is the user id BackendHandler reports.
        String uid = BackendHandler.firebaseUser.getUid();
        assertEquals(uid, BackendHandler.getInstance().getUserID());
        // An anonymous user has no sign-in providers.
        assertTrue(BackendHandler.getInstance().getAuthProviders().isEmpty());
        assertFalse(BackendHandler.getInstance().getUsername().isEmpty());
        assertTrue(BackendHandler.getInstance().getUserPhotoUrl().toString().startsWith("https://cdn.example/images/avatars/"));
        Map<String, Object> user = data("users/" + uid);
        // A new user record starts with 100 coins.
        assertEquals(100L, user.get("coins"));
        assertEquals("12-7-0,15-3-0", user.get("packs"));
        assertEquals("en", user.get("language"));
    }

    @Test
    public void googleSignInKeepsTheUserRecordAndLocalPacksInStep() throws Exception {
        // Runs the launcher first, so its start-up work is done before the sign-in.
        launch();
        start();
        db().updatePlayerPacksFromString(1, "12-7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account comes from the sign-in result intent's extras: id, ID token and display
        // name.
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(new Intent()
            .putExtra(GoogleSignIn.EXTRA_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-g")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina")).getResult();

        BackendHandler.getInstance().firebaseAuthWithGoogle(activity, account);
        idle();
        String uid = BackendHandler.firebaseUser.getUid();
        assertEquals(Collections.singletonList("google.com"), BackendHandler.getInstance().getAuthProviders());
        // The Google id is kept under gplus and as the player's fid.
        assertEquals("g-1", prefs.getString("gplus", null));
        assertEquals("Gina", db().getPlayer().getName());
        assertEquals("g-1", db().getPlayer().getFid());
        // Player 1's local packs reach the record with a 0 appended.
        assertEquals("12-7-0", data("users/" + uid).get("packs"));

        // Progress made on another device comes back at the next sign-in
        user(uid).update("packs", "12-7,21-12");
        // Signing out empties the providers. Signing in again with the same account returns the
        // same uid and the record's packs.
        BackendHandler.getInstance().userSignOut();
        idle();
        assertTrue(BackendHandler.getInstance().getAuthProviders().isEmpty());
        BackendHandler.getInstance().firebaseAuthWithGoogle(activity, account);
        idle();
        assertEquals(uid, BackendHandler.getInstance().getUserID());
        // The server list 12-7,21-12 replaces the local one, with a 0 appended to each entry.
        assertEquals("12-7-0,21-12-0", db().getPackListForParse(1));
        assertTrue(heard.contains("fb-login-complete"));
    }

    @Test
    public void facebookSignInTakesServerPacksButNotItsOwnWrites() {
        start();
        // A stored last score, so the test can see the sign-in reset it.
        prefs.edit().putInt("sm_lastscore", 55).commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccessToken token = new AccessToken("token-f", "app", "f-1");

        BackendHandler.getInstance().handleFacebookAccessToken(activity, token);
        idle();
        String uid = BackendHandler.firebaseUser.getUid();
        assertEquals(Collections.singletonList("facebook.com"), BackendHandler.getInstance().getAuthProviders());
        // This sign-in sets the stored last score back to 0.
        assertEquals(0, prefs.getInt("sm_lastscore", -1));
        // The new record's packs start empty, since player 0 has none.
        assertEquals("", data("users/" + uid).get("packs"));

        // A write from this device reaches the live listener as a local one and changes nothing here
        user(uid).update("packs", "30-9");
        idle();
        assertEquals("", db().getPackListForParse(0));

        BackendHandler.getInstance().userSignOut();
        idle();
        // Cleared so the assert below counts only this sign-in's broadcasts.
        heard.clear();
        BackendHandler.getInstance().handleFacebookAccessToken(activity, token);
        idle();
        assertEquals(uid, BackendHandler.getInstance().getUserID());
        // Read from the server at sign-in, the pack written earlier now reaches player 0 as
        // 30-9-0.
        assertEquals("30-9-0", db().getPackListForParse(0));
        // two from updateUserDatabase (sign-in state and completion), one from the live listener's server snapshot
        assertEquals(Arrays.asList("fb-login-complete", "fb-login-complete", "fb-login-complete"), heard);
    }

    @Test
    public void theLaunchersPlayerGetsPromoCodesAndUserCoinsOnce() {
        launch();
        start();
        // The launcher's player has 150 coins here, the base for the sums below.
        assertEquals(150, db().getPlayer().Coins);
        BackendHandler backend = BackendHandler.getInstance();
        String uid = backend.getUserID();
        // Each promo document has one field. Its name picks the reward, and its value gives the
        // amount or the switch.
        promo("TWOSKIPS", "skip", 2);
        promo("COINS", "coins", 50);
        promo("NOADS", "noads", true);
        promo("APACK", "pack", 321);

        // The spaces are trimmed before the lookup, and one use takes the skip count from 2 to 1.
        backend.processPromoCode(" TWOSKIPS ");
        idle();
        assertEquals(1L, data("promocodes/TWOSKIPS").get("skip"));
        backend.processPromoCode("TWOSKIPS");
        backend.processPromoCode("COINS");
        backend.processPromoCode("NOADS");
        backend.processPromoCode("APACK");
        // An empty code gives no broadcast.
        backend.processPromoCode("");
        idle();
        // Five uses give four broadcasts, in call order.
        assertEquals(Arrays.asList("trigger-skip", "trigger-skip", "iap-purchase-complete", "trigger-pack-download"), heard);
        for (String code : new String[] {"TWOSKIPS", "COINS", "NOADS", "APACK"}) {
            // Each document is gone once it is used up; the skip document goes when its count
            // reaches 0.
            assertNull(code, data("promocodes/" + code));
        }
        // 150 + 50 = 200.
        assertEquals(200, db().getPlayer().Coins);
        assertFalse(prefs.getBoolean("showads", true));
        // A second COINS use finds no document and leaves the coins at 200.
        backend.processPromoCode("COINS");
        idle();
        assertEquals(200, db().getPlayer().Coins);

        heard.clear();
        user(uid).update("promocoins", 25, "competitioncoins", 300);
        // Promo coins are added, 200 + 25 = 225, and the field is removed so the next check cannot
        // give them again.
        backend.checkForUserPromoCoins();
        backend.updateUserDatabase();
        idle();
        assertEquals(225, db().getPlayer().Coins);
        assertEquals(1, Collections.frequency(heard, "iap-purchase-complete"));
        assertFalse(data("users/" + uid).containsKey("promocoins"));
        // Competition coins are held as pending instead of being added to the player's coins.
        assertEquals(300, backend.competitionCoinsPending);
        backend.removeClaimedCompetitionCoins();
        idle();
        assertEquals(0, backend.competitionCoinsPending);
        // Removing the claim clears the pending amount and the record's field.
        assertFalse(data("users/" + uid).containsKey("competitioncoins"));

        // No user record: nothing to give
        user(uid).delete();
        backend.checkForUserPromoCoins();
        idle();
        assertEquals(225, db().getPlayer().Coins);
    }

    @Test
    public void storeCatalogueFillsTheStoreAndFetchesNewPackImages() throws Exception {
        start();
        // Fields shared by packs 501 and 265: two columns, one row, English.
        String available = "\"colNum\":2,\"rowNum\":1,\"languageAvailable\":\"en,\"";
        put("store/store.json", ("{\"501\":{\"name\":\"Dogs\",\"coins\":150,\"imagets\":1700000000," + available + "},"
            + "\"502\":{\"name\":\"Later\",\"colNum\":0,\"rowNum\":1,\"languageAvailable\":\"en,\"},"
            + "\"265\":{\"name\":\"Moving\",\"imagets\":1600000000," + available + "}}").getBytes(StandardCharsets.UTF_8));
        put("packimages/501.png", new byte[] {1});
        put("packimages/502.png", new byte[] {2});
        put("packimages/265.png", new byte[] {3});
        // packimages/265.gif is missing: a failed image still counts as done

        FirebaseDatabase.getInstance().getReference("storeversion").child("sv").setValue(3);
        BackendHandler.getInstance().setupFirebaseStore();
        idle();

        // One refresh covers the whole catalogue.
        assertEquals(Collections.singletonList("store-refresh-complete"), heard);
        // All three packs get rows, 502 as well. Ordered by id, position 1 is 501.
        try (Cursor rows = db().getReadableDatabase().rawQuery("SELECT id, name, coins FROM packs WHERE id IN (265, 501, 502) ORDER BY id", null)) {
            assertEquals(3, rows.getCount());
            rows.moveToPosition(1);
            assertEquals(501, rows.getInt(0));
            assertEquals("Dogs", rows.getString(1));
            assertEquals(150, rows.getInt(2));
        }
        File images = app.getDir("packimages", Context.MODE_PRIVATE);
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(images, "501.png").toPath()));
        assertTrue(new File(images, "265.png").isFile());
        // Pack 502 gets no image file, although its image object exists.
        assertFalse(new File(images, "502.png").exists());
        // The newer imagets value, 1700000000 over 1600000000, is stored as the image timestamp.
        assertEquals(1700000000L, prefs.getLong("storeimagetimestamp", 0));

        // A new store version with no newer image: the store is refreshed without downloads
        new File(storage, "packimages/501.png").delete();
        FirebaseDatabase.getInstance().getReference("storeversion").child("sv").setValue(4);
        idle();
        assertEquals(Arrays.asList("store-refresh-complete", "store-refresh-complete"), heard);

        // No store file or a zero version: nothing is refreshed
        new File(storage, "store/store.json").delete();
        FirebaseDatabase.getInstance().getReference("storeversion").child("sv").setValue(5);
        FirebaseDatabase.getInstance().getReference("storeversion").child("sv").setValue(0);
        // Neither change adds a refresh broadcast.
        idle();
        assertEquals(2, heard.size());
    }

    @Test
    public void packVersionCheckDownloadsAndImportsANewerPack() throws Exception {
        start();
        BackendHandler backend = BackendHandler.getInstance();
        put("packs/601.zip", packZip());
        put("packs/601.zip.metadata", "version=2".getBytes(StandardCharsets.UTF_8));

        // Version 2 from the metadata leads to a download and import of the zip, and that version
        // is stored under packversion.
        backend.checkPackVersion(601);
        idle();
        assertEquals(Collections.singletonList("pack-download-success"), heard);
        assertEquals(2L, prefs.getLong("packversion", 0));
        // The question from droidpack.xml is in the database.
        assertTrue(db().validatePack(601, 1));
        // Its image is extracted under the app's packs folder, one subfolder per pack id.
        assertTrue(new File(app.getDir("packs", Context.MODE_PRIVATE), "601/60101.jpg").isFile());

        // Up to date: no download (the zip is gone), fragments go on with the local pack
        new File(storage, "packs/601.zip").delete();
        backend.checkPackVersion(601);
        idle();
        // An up-to-date pack still reports success.
        assertEquals(Arrays.asList("pack-download-success", "pack-download-success"), heard);

        // A newer zip that cannot be imported fails; an unknown pack keeps the local one
        heard.clear();
        put("packs/602.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        put("packs/602.zip.metadata", "version=3".getBytes(StandardCharsets.UTF_8));
        backend.checkPackVersion(602);
        idle();
        // Pack 603 has no objects at all and still reports success.
        backend.checkPackVersion(603);
        idle();
        assertEquals(Arrays.asList("pack-download-failure", "pack-download-success"), heard);
        // Failed imports leave the stored version unchanged.
        assertEquals(2L, prefs.getLong("packversion", 0));

        // A newer zip that imports but lacks the pack picture fails too
        heard.clear();
        put("packs/604.zip", packZip("pack@2x.png"));
        put("packs/604.zip.metadata", "version=4".getBytes(StandardCharsets.UTF_8));
        backend.checkPackVersion(604);
        idle();
        assertEquals(Collections.singletonList("pack-download-failure"), heard);
        assertEquals(2L, prefs.getLong("packversion", 0));
    }

    @Test
    public void theWebAppConfigIsNullWhenTheFetchFails() {
        start();
        // With no active network the fetch fails, and the callback gets null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final List<String> configs = new ArrayList<>();
        BackendHandler.getInstance().getRemoteConfig(configs::add);
        idle();
        assertEquals(Collections.singletonList(null), configs);
    }

    @Test
    public void multiplayerGamesQuestionsLogsAndPrizeDraw() throws Exception {
        start();
        BackendHandler backend = BackendHandler.getInstance();
        String uid = backend.getUserID();
        final List<String> games = new ArrayList<>();
        // The callback gets a JSON array string of this user's games. With none yet, it gets [].
        backend.connectMPUser(games::add);
        idle();
        assertEquals(Collections.singletonList("[]"), games);

        Map<String, Object> game = new HashMap<>();
        game.put("gameid", "g1");
        game.put("playerids", Arrays.asList(uid, "other"));
        game.put("playerturn", 1);
        game.put("players", Collections.singletonMap("1", Collections.singletonMap("userid", uid)));
        backend.saveMPGame("g1", game);
        // g2 does not list this user among its player ids, so it is left out of the list.
        backend.saveMPGame("g2", Collections.singletonMap("playerids", Arrays.asList("x", "y")));
        idle();
        // The second save merges: gameid and players stay, and status is added.
        backend.saveMPGame("g1", Collections.singletonMap("status", "done"));
        idle();
        JSONArray mine = new JSONArray(games.get(games.size() - 1));
        assertEquals(1, mine.length());
        assertEquals("g1", mine.getJSONObject(0).getString("gameid"));
        assertEquals("done", mine.getJSONObject(0).getString("status"));
        assertEquals(uid, mine.getJSONObject(0).getJSONObject("players").getJSONObject("1").getString("userid"));

        // A refused listen reaches the listener as an error with no snapshot: no games are given
        int told = games.size();
        firestore.failListeners(new FirebaseFirestoreException("denied", FirebaseFirestoreException.Code.PERMISSION_DENIED));
        idle();
        assertEquals(told, games.size());

        put("quizimages2/5/3", new byte[] {7});
        // The metadata maps the language to the question's word.
        put("quizimages2/5/3.metadata", "en=CAT".getBytes(StandardCharsets.UTF_8));
        final List<String> questions = new ArrayList<>();
        backend.getMPQuestion(5, 3, questions::add);
        idle();
        // An unknown question gives null
        backend.getMPQuestion(5, 4, questions::add);
        idle();
        assertEquals(2, questions.size());
        assertNull(questions.get(1));
        JSONObject question = new JSONObject(questions.get(0));
        assertEquals("CAT", question.getString("word"));
        // The image URL is the file URI of the storage object.
        assertEquals(Uri.fromFile(new File(storage, "quizimages2/5/3")).toString(), question.getString("imageUrl"));

        Map<String, Object> log = new HashMap<>();
        log.put("timestamp", "2024-01-02T03:04:05Z");
        log.put("message", "turn played");
        backend.saveMPLog(log);
        // Writes celebrityentries/fid-9 with a Firestore timestamp.
        backend.submitPrizeDrawEntry("fid-9");
        final List<QueryDocumentSnapshot> logs = new ArrayList<>();
        // Reads back the logs saved under this user.
        firestore.collection("mplogs").document(uid).collection("log").addSnapshotListener((snapshot, e) -> {
            for (QueryDocumentSnapshot doc : snapshot) {
                logs.add(doc);
            }
        });
        idle();
        // Exactly the one saved log is there.
        assertEquals(1, logs.size());
        assertEquals("turn played", logs.get(0).getData().get("message"));
        assertTrue(data("celebrityentries/fid-9").get("timestamp") instanceof Timestamp);
    }

    @Test
    public void profileNameAndPictureUpdateTheUserAndUploadThePicture() throws Exception {
        start();
        BackendHandler backend = BackendHandler.getInstance();
        // As the web game does through PQ.initialiseScoreManager
        PopScoreManager.getInstance().initialise("app-1", "score-7");

        // A null picture changes only the name.
        backend.updateUserProfile("Newname", null);
        idle();
        assertEquals("Newname", backend.getUsername());
        assertEquals(Collections.singletonList("profile-update-complete"), heard);

        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        backend.updateUserProfilePic(picture);
        idle();
        // The upload path uses the score id given to initialise, not the Firebase uid.
        File uploaded = new File(storage, "userprofile/score-7/profilepic.jpg");
        assertTrue(uploaded.isFile());
        // Decoding only the bounds shows the upload is 120 by 120, from a 300 by 200 source.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uploaded.getPath(), size);
        assertEquals(120, size.outWidth);
        assertEquals(120, size.outHeight);
        // The photo URL now points at the uploaded file.
        assertEquals(Uri.fromFile(uploaded), backend.getUserPhotoUrl());
        assertEquals(Arrays.asList("profile-update-complete", "profile-update-complete"), heard);

        // No server runs the updateUsername function here: the task reports it
        Task<String> mp = backend.updateMPUserProfile("Newname", uploaded.toString());
        idle();
        assertFalse(mp.isSuccessful());
        assertTrue(mp.getException() instanceof FirebaseFunctionsException);
    }

    @Test
    public void debugLogsAreZippedAndUploadedUnderTheUser() throws Exception {
        start();
        BackendHandler backend = BackendHandler.getInstance();
        // With no logs folder in the cache, nothing is uploaded and no logs folder appears in
        // storage.
        backend.uploadDebugLogs();
        idle();
        assertFalse(new File(storage, "logs").exists());

        File logs = new File(app.getCacheDir(), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "product.log").toPath(), "pack imported".getBytes(StandardCharsets.UTF_8));
        backend.uploadDebugLogs();
        idle();
        // Uploads go under logs/ followed by the user id.
        File[] uploads = new File(storage, "logs/" + backend.getUserID()).listFiles();
        assertNotNull(uploads);
        assertEquals(1, uploads.length);
        // The name is 14 digits followed by -logs.zip.
        assertTrue(uploads[0].getName(), uploads[0].getName().matches("\\d{14}-logs\\.zip"));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(uploads[0].toPath()))) {
            // Each entry is named by the file name alone.
            assertEquals("product.log", zip.getNextEntry().getName());
            assertEquals("pack imported", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void webAppManifestIsReadForTheChosenCodeLine() throws Exception {
        start();
        BackendHandler backend = BackendHandler.getInstance();
        put("pqwebapp/manifest_production.json", "{\"build\":7}".getBytes(StandardCharsets.UTF_8));
        put("pqwebapp/manifest_development.json", "not json".getBytes(StandardCharsets.UTF_8));
        final List<JSONObject> manifests = new ArrayList<>();

        // Before the preference is set, the production manifest is read.
        backend.getWebAppManifest(manifests::add);
        idle();
        // False picks the development manifest, which does not parse and gives null.
        prefs.edit().putBoolean("webproductioncode", false).commit();
        backend.getWebAppManifest(manifests::add);
        // A missing manifest also gives null.
        new File(storage, "pqwebapp/manifest_development.json").delete();
        backend.getWebAppManifest(manifests::add);
        idle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without a network the null arrives with no idle() call.
        backend.getWebAppManifest(manifests::add);

        assertEquals(4, manifests.size());
        assertEquals(7, manifests.get(0).getInt("build"));
        assertNull(manifests.get(1));
        assertNull(manifests.get(2));
        assertNull(manifests.get(3));
    }

    // Lets App.onCreate's remote config and anonymous sign-in finish, then listens afresh
    private void start() {
        idle();
        heard.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DatabaseHandler db() {
        return DatabaseHandler.getInstance(app);
    }

    private DocumentReference user(String uid) {
        return firestore.collection("users").document(uid);
    }

    private void promo(String code, String field, Object value) {
        firestore.collection("promocodes").document(code).set(Collections.singletonMap(field, value));
    }

    /**
     * Splits at the first slash into a collection and a document id. A missing document gives
     * null, as the promo asserts expect.
     */
    private Map<String, Object> data(String path) {
        int slash = path.indexOf('/');
        return firestore.collection(path.substring(0, slash)).document(path.substring(slash + 1)).get().getResult().getData();
    }

    private void put(String object, byte[] bytes) throws IOException {
        File file = new File(storage, object);
        // Parent folders are made first, so nested object paths such as packs/601.zip.metadata
        // work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    // A pack as the store serves it: droidpack.xml, its question image and the two pack pictures, flat in the zip
    private static byte[] packZip(String... leftOut) throws IOException {
        // One English pack with one level-1 question: id 60101, word PUG, on a 3 by 2 grid.
        String xml = "<Pack><Languages><en><Name>Dogs</Name><Title>Dogs</Title><NavTitle>Dogs</NavTitle></en></Languages>"
            + "<Question><Id>60101</Id><Level>1</Level><Image>60101.jpg</Image><Word>PUG</Word>"
            + "<Columns>3</Columns><Rows>2</Rows></Question></Pack>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"droidpack.xml", "60101.jpg", "pack@2x.png", "packboard@2x.jpg"}) {
                // Names in leftOut are skipped, which builds a pack that lacks that file.
                if (Arrays.asList(leftOut).contains(name)) continue;
                zip.putNextEntry(new ZipEntry(name));
                // Each image entry holds a single byte.
                zip.write(name.equals("droidpack.xml") ? xml.getBytes(StandardCharsets.UTF_8) : new byte[] {9});
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
