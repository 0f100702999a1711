/*
 * Opens the MP_PORTAL page in a PortalActivity and calls the MPPlugin and Storage plugins through
 * its bridge as the page would. Each test then checks what comes out: Firestore documents,
 * analytics log lines, plugin replies or page events. Documents are written and read with
 * FirebaseFirestore.getInstance() in the test itself. A temporary folder is given as
 * firebase.storage.dir for question images. Asynchronous effects are awaited with page.pumpUntil.
 * MPManager's count of games awaiting this user is checked through its field and its mp-update
 * broadcasts.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fyber.fairbid.ads.Rewarded;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** MP_PORTAL: the MPPlugin and Storage plugins, called as the multiplayer page calls them; MPManager's turn count. */
@RunWith(RobolectricTestRunner.class)
public class MPPortalTest extends AppTestBase {

    /**
     * A fresh folder for each test; its root becomes the storage directory, so getQuestion reads
     * files the test writes there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PortalActivity host;
    private WebPage page;
    private String uid;

    @Before
    public void setUp() throws Exception {
        WebPage.installWebView();
        System.setProperty("firebase.storage.dir", folder.getRoot().getPath());
        // page wraps the host activity; uid is the signed-in user's id, used in document paths
        // such as users/<uid>.
        host = WebPage.open("MP_PORTAL");
        page = new WebPage(host);
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void saveUserDataKeepsStringsAndWholeNumbersThatGetUserDetailsReadsBack() throws Exception {
        // The page sends strings, an int, a double and a boolean; only the strings and whole
        // numbers are expected in the stored user.
        JSONObject user = new JSONObject().put("userid", "mp-7").put("name", "Zed").put("picture", "https://pics/z.png")
            .put("osuserid", "os-9").put("debug", 1).put("ratio", 0.5).put("vip", true);
        page.post("MPPlugin", "saveUserData", new JSONObject().put("user", user));

        JSONObject details = WebPage.call(page.bridge, "MPPlugin", "getUserDetails", new JSONObject()).getJSONObject("data");
        assertEquals("mp-7", details.getString("userid"));
        assertEquals("Zed", details.getString("name"));
        assertEquals("https://pics/z.png", details.getString("picture"));
        assertEquals("os-9", details.getString("osuserid"));
        assertEquals(1, details.getInt("debug"));
        // coins comes back as 100 although the page sent none.
        assertEquals(100, details.getInt("coins"));
        // The users document keyed by uid has no ratio or vip but gains an updated field.
        Map<String, Object> saved = document("users/" + uid).getData();
        assertFalse(saved.containsKey("ratio") || saved.containsKey("vip"));
        assertTrue(saved.containsKey("updated"));
    }

    @Test
    public void connectUserSendsThisUsersGamesAndEachChange() throws Exception {
        // g1 lists this user in playerids and g2 does not, so only g1 appears in the change event.
        games().document("g1").set(game("g1", 1, uid, "rival"));
        games().document("g2").set(game("g2", 1, "rival", "other"));
        // listen returns an id for the mpGameChange event, and repliesTo collects every event sent
        // under that id.
        String events = page.listen("MPPlugin", "mpGameChange");

        assertTrue(WebPage.call(page.bridge, "MPPlugin", "connectUser", new JSONObject()).getBoolean("success"));
        page.pumpUntil(() -> page.repliesTo(events).size() == 1);
        JSONObject change = page.repliesTo(events).get(0);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), change.getString("username"));
        assertEquals(1, change.getJSONArray("games").length());
        JSONObject game = change.getJSONArray("games").getJSONObject(0);
        assertEquals("g1", game.getString("gameid"));
        assertEquals(1, game.getInt("playerturn"));
        assertEquals(uid, game.getJSONObject("players").getJSONObject("1").getString("userid"));
        // Nested maps and lists reach the page intact, for example player 2's topic1word and the
        // first sequence step's moves of 4.
        assertEquals("Cat", game.getJSONObject("players").getJSONObject("2").getString("topic1word"));
        assertEquals(4, game.getJSONArray("sequence").getJSONObject(0).getInt("moves"));
        assertEquals("rolled", game.getJSONArray("log").getJSONObject(0).getString("text"));
        assertEquals("rival", game.getJSONArray("playerids").getString(1));

        // A later update to the stored game is pushed as a second event carrying the new turn.
        games().document("g1").update("playerturn", 2);
        page.pumpUntil(() -> page.repliesTo(events).size() == 2);
        assertEquals(2, page.repliesTo(events).get(1).getJSONArray("games").getJSONObject(0).getInt("playerturn"));
    }

    @Test
    public void saveGameDataStoresTheGameWithTheTypesItCopies() throws Exception {
        // created is beyond the int range, so the long path is exercised; ratio and open are a
        // top-level double and boolean.
        JSONObject game = new JSONObject().put("gameid", "g9").put("playerturn", 2).put("created", 1700000000000L)
            .put("ratio", 0.5).put("open", true)
            .put("players", new JSONObject().put("1", new JSONObject().put("name", "Zed").put("level", 3).put("score", 1.5)))
            .put("sequence", new JSONArray().put(new JSONObject().put("moves", 4).put("endpos", "7")))
            .put("log", new JSONArray().put(new JSONObject().put("text", "rolled").put("type", 3)))
            .put("playerids", new JSONArray().put(uid).put("rival"));
        page.post("MPPlugin", "saveGameData", new JSONObject().put("gameid", "g9").put("game", game));
        page.pumpUntil(() -> document("mpgames_v2/g9").exists());

        Map<String, Object> saved = document("mpgames_v2/g9").getData();
        // Whole numbers are read back as Long. The top-level double and boolean are gone, and
        // player score 1.5 is dropped inside the nested map too. The log's int type becomes the
        // string "3", while sequence moves stays a number.
        assertEquals(2L, saved.get("playerturn"));
        assertEquals(1700000000000L, saved.get("created"));
        assertFalse(saved.containsKey("ratio") || saved.containsKey("open"));
        Map<?, ?> player = (Map<?, ?>) ((Map<?, ?>) saved.get("players")).get("1");
        assertEquals(map("name", "Zed", "level", 3L), player);
        assertEquals(Arrays.asList(map("moves", 4L, "endpos", "7")), saved.get("sequence"));
        assertEquals(Arrays.asList(map("text", "rolled", "type", "3")), saved.get("log"));
        assertEquals(Arrays.asList(uid, "rival"), saved.get("playerids"));
    }

    @Test
    public void getQuestionAnswersTheWordAndImageOfAStoredQuestion() throws Exception {
        // The image lives at quizimages2/<packid>/<questionindex>, here 12 and 3, with a .metadata
        // file beside it holding en=... lines; the word comes from the en entry.
        File image = new File(folder.getRoot(), "quizimages2/12/3");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        Files.write(new File(image.getPath() + ".metadata").toPath(), "en=Eiffel Tower\n".getBytes("UTF-8"));

        JSONObject data = WebPage.call(page.bridge, "MPPlugin", "getQuestion",
            new JSONObject().put("packid", 12).put("questionindex", 3)).getJSONObject("data");
        assertEquals("Eiffel Tower", data.getString("word"));
        // imageUrl is the file: URI of the stored image.
        assertEquals(Uri.fromFile(image).toString(), data.getString("imageUrl"));
    }

    @Test
    public void saveLogDataAddsTheEntryToThisUsersLog() throws Exception {
        page.post("MPPlugin", "saveLogData",
            new JSONObject().put("log", new JSONObject().put("timestamp", "2024-05-01T10:00:00Z").put("message", "joined")));
        List<Map<String, Object>> log = new ArrayList<>();
        // The listener rebuilds the list from each snapshot, so it holds the log collection as it
        // stands after the latest change.
        FirebaseFirestore.getInstance().collection("mplogs").document(uid).collection("log")
            .addSnapshotListener((QuerySnapshot snapshot, com.google.firebase.firestore.FirebaseFirestoreException e) -> {
                log.clear();
                for (QueryDocumentSnapshot entry : snapshot) {
                    log.add(entry.getData());
                }
            });
        page.pumpUntil(() -> !log.isEmpty());
        // The entry is stored as sent, with both fields as strings.
        assertEquals(Arrays.asList(map("timestamp", "2024-05-01T10:00:00Z", "message", "joined")), log);
    }

    @Test
    public void exitGameClosesThePortalScreen() throws Exception {
        page.post("MPPlugin", "exitGame", new JSONObject());
        // Waits until the host activity is finishing after exitGame.
        page.pumpUntil(host::isFinishing);
        assertTrue(host.isFinishing());
    }

    @Test
    public void rewardedVideoAnswersReadinessAndSendsAdEventsToThePage() throws Exception {
        String events = page.listen("MPPlugin", "mpAdEvent");
        page.post("MPPlugin", "connectAdsListener", new JSONObject());
        // This first readiness check comes before any ad is requested, and its reply is not
        // checked.
        page.call("MPPlugin", "checkRewardedVideo", new JSONObject());

        // Requesting a rewarded ad yields a loaded event, after which readiness reads true.
        Rewarded.request("300917");
        page.pumpUntil(() -> page.repliesTo(events).size() == 1);
        assertTrue(page.call("MPPlugin", "checkRewardedVideo", new JSONObject()).getBoolean("value"));

        page.post("MPPlugin", "playRewardedVideo", new JSONObject());
        // Playing the ad adds show and closed events, and the ad is no longer ready.
        page.pumpUntil(() -> page.repliesTo(events).size() == 3);
        assertFalse(page.call("MPPlugin", "checkRewardedVideo", new JSONObject()).getBoolean("value"));

        // With no ad ready the show fails, and the page is told nothing.
        page.post("MPPlugin", "playRewardedVideo", new JSONObject());
        page.call("MPPlugin", "checkRewardedVideo", new JSONObject());
        List<String> types = new ArrayList<>();
        for (JSONObject event : page.repliesTo(events)) {
            types.add(event.getString("type"));
        }
        // Three events in all: the second play added none.
        assertEquals(Arrays.asList("loaded", "show", "closed"), types);
    }

    @Test
    public void sendEventAndSendUserPropertyReachAnalytics() throws Exception {
        // The data mixes a string, an int, a long, a double and a boolean. The logged event keeps
        // all but the boolean and lists them in key order.
        JSONObject data = new JSONObject().put("mode", "duel").put("level", 3).put("ts", 1700000000000L)
            .put("ratio", 2.5).put("won", true);
        page.post("MPPlugin", "sendEvent", new JSONObject().put("name", "mp_game_end").put("data", data));
        page.post("MPPlugin", "sendUserProperty", new JSONObject().put("name", "mplevel").put("value", "3"));
        page.pumpUntil(() -> analytics().contains("setUserProperty mplevel=3"));

        assertTrue(analytics().contains("logEvent mp_game_end {level=3, mode=duel, ratio=2.5, ts=1700000000000}"));
        assertTrue(analytics().contains("setUserProperty mplevel=3"));
    }

    @Test
    public void storageSetsGetsAndRemovesAValue() throws Exception {
        JSONObject key = new JSONObject().put("key", "mp.lastgame");
        WebPage.call(page.bridge, "Storage", "set", new JSONObject().put("key", "mp.lastgame").put("value", "g9"));
        assertEquals("g9", WebPage.call(page.bridge, "Storage", "get", key).getJSONObject("data").getString("value"));
        WebPage.call(page.bridge, "Storage", "remove", key);
        // After remove, get answers with a null value rather than failing.
        assertTrue(WebPage.call(page.bridge, "Storage", "get", key).getJSONObject("data").isNull("value"));
    }

    @Test
    public void mpManagerCountsTheGamesAwaitingThisUser() throws Exception {
        // g1 counts: it is turn 1 and this user is player 1. g2 does not: turn 2 belongs to the
        // rival. g3 does not: it is turn 1, but its players are keyed by uid instead of turn
        // number, so it has no player 1 entry. The count is 1.
        games().document("g1").set(game("g1", 1, uid, "rival"));
        games().document("g2").set(game("g2", 2, uid, "rival"));
        Map<String, Object> keyedById = game("g3", 1, uid, "rival");
        keyedById.put("players", map(uid, map("userid", uid)));
        games().document("g3").set(keyedById);
        List<Intent> updates = new ArrayList<>();
        // Each recount sends an mp-update local broadcast, and the receiver keeps them so they can
        // be counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("mp-update"));

        MPManager.getInstance().initialiseMPManager();
        // Idling the main looper lets the query results reach MPManager before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MPManager.getInstance().mpNotificationsCount);
        assertEquals(1, updates.size());

        // The rival plays: the count is made again, not added to.
        games().document("g2").update("playerturn", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the move g2 also awaits this user, giving 2 games and a second broadcast.
        assertEquals(2, MPManager.getInstance().mpNotificationsCount);
        assertEquals(2, updates.size());
    }

    /** A game of two players keyed by turn number; the first player has topics set. */
    private static Map<String, Object> game(String id, int turn, String first, String second) {
        // Every game is active, and the first sequence step moves 4. Player 2 carries the
        // topic1word Cat that the connectUser test reads back.
        Map<String, Object> game = map("gameid", id, "status", "active", "playerturn", turn,
            "playerids", Arrays.asList(first, second),
            "sequence", Arrays.asList(map("moves", 4, "startpos", 0, "endpos", 4)),
            "log", Arrays.asList(map("text", "rolled", "type", "move")));
        game.put("players", map("1", map("userid", first, "name", "One", "level", 2),
            "2", map("userid", second, "name", "Two", "topic1word", "Cat")));
        return game;
    }

    /**
     * Builds a HashMap from alternating keys and values, so map("a", 1) gives {a=1}. Keys must be
     * Strings and the argument count even, or the cast or the index i + 1 throws.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Splits at the first slash, so "mpgames_v2/g9" reads document g9 of collection mpgames_v2.
     * The task's result is taken at once, without waiting on it.
     */
    private static DocumentSnapshot document(String path) {
        int slash = path.indexOf('/');
        return FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1))
            .get().getResult();
    }

    private static CollectionReference games() {
        return FirebaseFirestore.getInstance().collection("mpgames_v2");
    }

    /**
     * Messages of every Robolectric log line tagged FirebaseAnalytics, such as "setUserProperty
     * mplevel=3". The log is read again on each call, so pumpUntil sees new lines.
     */
    private static List<String> analytics() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
