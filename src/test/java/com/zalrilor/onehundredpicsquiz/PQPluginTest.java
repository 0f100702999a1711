/*
 * Drives the web game's PQ plugin end to end under Robolectric. Each test builds the game
 * activity, takes the Capacitor bridge from its portal view and sends plugin calls to it as JSON
 * messages. Before the activity starts, outside services are redirected: Firebase storage reads
 * from a temporary folder the tests fill, score-manager posts go to a local HTTP server, and the
 * billing client is given one product. call returns a reply and asserts success, send posts
 * without waiting, and lastReply recovers a reply from the last JavaScript the bridge evaluated.
 * tearDown resets the static flag and the system properties set here.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.firebase.database.FirebaseDatabase;

import io.ionic.portals.PortalView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The web game's PQ plugin, called as the page calls it: through the game screen's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PQPluginTest extends AppTestBase {

    /**
     * Fresh folder for each test; setUp points Firebase storage at it, so files placed with
     * write() are the storage the plugin reads from.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Local HTTP server that receives the score-manager posts; setUp publishes its URL through a
     * system property.
     */
    private final MockWebServer scoreServer = new MockWebServer();
    /**
     * Bridge of the game screen's portal view; every plugin call in these tests goes through it.
     */
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        WebPage.installWebView();
        // Both properties are set before the activity is built below.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        // Every request gets the same JSON body, whatever its path or content; the score test
        // checks only what was posted, not what came back.
        scoreServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"global_week_score\":7}");
            }
        });
        scoreServer.start();
        System.setProperty("scoremanager.url", scoreServer.url("/scoremanager/").toString());
        // The product that getIAPData is expected to list; purchases of it still answer false
        // until a test purchase is granted.
        BillingClient.addTestProduct(new SkuDetails(
                "{\"productId\":\"weekhintunlock\",\"type\":\"inapp\",\"title\":\"Week of hints\",\"price\":\"$0.99\"}"));

        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs work posted during start-up before any test sends a call.
        HTMLGameActivity game = Robolectric.buildActivity(HTMLGameActivity.class).setup().get();
        bridge = ((PortalView) game.findViewById(R.id.webgameportal)).getBridge();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // logAppEvents is static and logCallsAndTheConsentForm turns it on; resetting it here
        // keeps it from reaching later tests in the same process.
        App.logAppEvents = false;
        System.clearProperty("firebase.storage.dir");
        System.clearProperty("scoremanager.url");
        scoreServer.shutdown();
    }

    @Test
    public void getConfigGivesTheWebKeysOfTheRemoteConfig() throws Exception {
        // getConfig returns the config as a JSON string under data.value, so it is parsed a second
        // time here.
        JSONObject config = new JSONObject(call("getConfig", "{}").getString("value"));
        assertEquals("", config.getString("PQWeb_TestID"));
        assertEquals(0, config.getLong("PQWeb_LiveBuildNumber_GP"));
        // The live build number (0) is below this build's version code (426)
        assertEquals(0, config.getInt("PQWeb_CurrentVersion"));
    }

    @Test
    public void getPlatformConfigAndGetUserId() throws Exception {
        // getPlatformConfig also wraps its JSON in a string under value.
        JSONObject platform = new JSONObject(call("getPlatformConfig", "{}").getString("value"));
        assertEquals("android", platform.getString("platform"));
        assertEquals(App.getContext().getPackageName(), platform.getString("package"));
        String uid = call("getUserId", "{}").getString("value");
        // The user id the page sees is the uid of the signed-in Firebase user.
        assertEquals(BackendHandler.firebaseUser.getUid(), uid);
    }

    @Test
    public void updateUserDataIsReadBackByGetUserDataAndBadJsonIsDropped() throws Exception {
        // Not JSON: dropped, and the plugin's thread lives on for the calls after it
        send("updateUserData", "{\"userDataJSON\":\"not json\"}");
        // The JSON is escaped twice: once for the options object and once because userDataJSON is
        // itself a string of JSON.
        send("updateUserData", "{\"userDataJSON\":\"{\\\"name\\\":\\\"Ann\\\",\\\"coins\\\":250}\"}");
        JSONObject user = new JSONObject(call("getUserData", "{}").getString("value"));
        assertEquals("Ann", user.getString("name"));
        assertEquals(250, user.getInt("coins"));
    }

    @Test
    public void savedPackProgressComesBackInTheProgress() throws Exception {
        // Two levels of one pack; getPackProgress groups values by pack id and then by level, both
        // as string keys, so "501" holds "3" → 12 and "4" → 7.
        call("savePackProgress", "{\"packId\":501,\"level\":3,\"value\":12}");
        call("savePackProgress", "{\"packId\":501,\"level\":4,\"value\":7}");
        JSONObject progress = new JSONObject(call("getPackProgress", "{}").getString("value"));
        assertEquals(12, progress.getJSONObject("501").getInt("3"));
        assertEquals(7, progress.getJSONObject("501").getInt("4"));
    }

    @Test
    public void updateStoreFilesPutsTheStoreInThePacksTable() throws Exception {
        FirebaseDatabase.getInstance().getReference("storeversion/sv").setValue(2);
        // One pack keyed 501; its name and coins are the fields read back from the packs table
        // below.
        write("store/store.json", ("{\"501\":{\"title\":\"Animals\",\"name\":\"animals\",\"colNum\":3,\"rowNum\":2,"
                + "\"languageAvailable\":\"en,\",\"coins\":150}}").getBytes(StandardCharsets.UTF_8));
        // True means the pack from the file is now in the local packs table, where getPack finds
        // it by id.
        assertTrue(call("updateStoreFiles", "{}").getBoolean("value"));
        Pack pack = DatabaseHandler.getInstance(App.getContext()).getPack(501);
        assertEquals("animals", pack.Name);
        assertEquals(150, pack.Coins);
    }

    @Test
    public void updateStoreFilesGivesFalseWhenTheStoreCannotBeRead() throws Exception {
        FirebaseDatabase.getInstance().getReference("storeversion/sv").setValue(2);
        write("store/store.json", "not json".getBytes(StandardCharsets.UTF_8));
        // Sent rather than called, because the reply arrives later; the loop below polls for it.
        String id = send("updateStoreFiles", "{}");
        JSONObject reply = null;
        // Real-time limit of 10 s; each round sleeps 50 ms to let other threads work, advances the
        // main looper by 31 s so work posted with a delay also runs, and then looks for the reply
        // to this id.
        long deadline = System.currentTimeMillis() + 10000;
        while (reply == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            reply = lastReply(id);
        }
        assertNotNull("updateStoreFiles gave no reply", reply);
        // Unlike call(), success is not asserted here; only data.value is checked.
        assertFalse(reply.getJSONObject("data").getBoolean("value"));
    }

    @Test
    public void iapProductsPurchaseAndConsume() throws Exception {
        // getIAPData lists products keyed by SKU, each with the title from its SkuDetails.
        JSONObject products = new JSONObject(call("getIAPData", "{}").getString("value"));
        assertEquals("Week of hints", products.getJSONObject("weekhintunlock").getString("title"));

        // Before a purchase is granted, buying the registered product, buying an unknown SKU and
        // consuming all answer false.
        assertFalse(call("purchaseIAP", "{\"sku\":\"weekhintunlock\"}").getBoolean("value"));
        assertFalse(call("purchaseIAP", "{\"sku\":\"nosuchsku\"}").getBoolean("value"));
        assertFalse(call("consumeIAP", "{\"sku\":\"weekhintunlock\"}").getBoolean("value"));

        BillingClient.grantTestPurchase("weekhintunlock");
        assertTrue(call("purchaseIAP", "{\"sku\":\"weekhintunlock\"}").getBoolean("value"));
        // Bought again before it is consumed: the store reports it owned and the owned purchase counts
        assertTrue(call("purchaseIAP", "{\"sku\":\"weekhintunlock\"}").getBoolean("value"));
        assertTrue(call("consumeIAP", "{\"sku\":\"weekhintunlock\"}").getBoolean("value"));
        // Idled so that main-thread work left by the consume has run before the analytics log is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FirebaseAnalytics", "IAP_ConsumeComplete {ResponseCode=0}"));
    }

    @Test
    public void scoreManagerCallsPostToTheScoreServer() throws Exception {
        // The appId and userId given here reappear at the start of both bodies taken below, so
        // this call comes first.
        call("initialiseScoreManager", "{\"appId\":\"pq\",\"userId\":\"u1\"}");
        call("registerScoreManagerUser", "{\"name\":\"Ann\",\"picURL\":\"http://pic\"}");
        call("updateScoreManagerScore", "{\"score\":40,\"scoreDelta\":5}");
        Set<String> posts = new HashSet<>();
        // Exactly two requests are taken, each waited for up to 10 s; takeRequest gives null on
        // timeout, which fails at getMethod. A set is compared, so their arrival order does not
        // matter.
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = scoreServer.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals("/scoremanager/indexv2.php", request.getPath());
            posts.add(request.getBody().readUtf8());
        }
        // Bodies are form-encoded: the picture URL's colon and slashes appear as %3A and %2F.
        assertEquals(new HashSet<>(Arrays.asList(
                "appid=pq&userid=u1&action=registerv2&username=Ann&userpicurl=http%3A%2F%2Fpic",
                "appid=pq&userid=u1&action=writescorev2&score=40&scoredelta=5&returnleaderboard=0")), posts);
    }

    @Test
    public void checkPackFilesDownloadsImportsAndValidatesThePack() throws Exception {
        // The pack archive goes into storage as packs/<id>.zip before the first check.
        write("packs/501.zip", packZip());
        assertTrue(checkPackFiles(501, false));
        // Once imported the pack is valid from its local files; a redownload needs the store again.
        new File(storage.getRoot(), "packs/501.zip").delete();
        assertTrue(checkPackFiles(501, false));
        assertFalse(checkPackFiles(501, true));
    }

    @Test
    public void logCallsAndTheConsentForm() throws Exception {
        // Makes logAppEvent write to the log file read below; tearDown turns the flag back off.
        App.logAppEvents = true;
        // Clears Robolectric's captured log so only this test's entries are searched.
        ShadowLog.clear();
        send("logAppEvent", "{\"type\":\"webgame\",\"log\":\"level one done\"}");
        send("logFirebaseEvent", "{\"eventName\":\"level_done\",\"eventData\":\"{\\\"level\\\":1,\\\"pack\\\":\\\"animals\\\"}\"}");
        // Event data that is not JSON still logs the event, with an empty parameter set.
        send("logFirebaseEvent", "{\"eventName\":\"game_start\",\"eventData\":\"not json\"}");
        call("showUMPForm", "{\"force\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        // The webgame event type ends up in logs/webgame.log under the cache directory.
        String log = new String(Files.readAllBytes(new File(App.getContext().getCacheDir(), "logs/webgame.log").toPath()));
        assertTrue(log, log.contains("level one done"));
        assertTrue(logged("FirebaseAnalytics", "logEvent level_done {level=1, pack=animals}"));
        assertTrue(logged("FirebaseAnalytics", "logEvent game_start {}"));
        assertTrue(logged("ConsentForm", "consent form shown"));
    }

    /**
     * Options for checkPackFiles: the pack id, a fixed non-animated flag and whether to force a
     * redownload; returns data.value.
     */
    private boolean checkPackFiles(int packId, boolean redownload) throws Exception {
        return call("checkPackFiles", new JSONObject().put("packId", packId).put("isAnimated", false)
                .put("isRedownload", redownload).toString()).getBoolean("value");
    }

    /**
     * WebPage.call returns the reply; the test fails when there is none or success is false, and
     * the data object is returned, null when the reply has none.
     */
    private JSONObject call(String method, String options) throws Exception {
        JSONObject reply = WebPage.call(bridge, "PQ", method, new JSONObject(options));
        assertNotNull(method + " gave no reply", reply);
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.optJSONObject("data");
    }

    // Posts a call without waiting for its reply, as the page does for calls it does not await.
    private String send(String method, String options) throws Exception {
        // The callback id depends only on the method name, so replies are matched by method, not
        // by individual send.
        String id = "send-" + method;
        // The message the page would post: callback id, plugin id PQ, method name and options,
        // handed straight to the androidBridge JavaScript interface.
        JSONObject message = new JSONObject().put("callbackId", id).put("pluginId", "PQ")
                .put("methodName", method).put("options", new JSONObject(options));
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge"))
                .postMessage(message.toString());
        return id;
    }

    private JSONObject lastReply(String id) throws Exception {
        // The shadow keeps only the last evaluated script, so a reply is seen only if nothing else
        // was evaluated after it.
        String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        String prefix = "window.Capacitor.fromNative(";
        if (js == null || !js.contains(prefix)) {
            return null;
        }
        // The JSON runs from just after the prefix to the last closing parenthesis, so
        // window.Capacitor.fromNative({...}) gives {...}.
        JSONObject reply = new JSONObject(js.substring(js.indexOf(prefix) + prefix.length(), js.lastIndexOf(')')));
        // A reply to another call gives null, so the caller keeps polling.
        return id.equals(reply.optString("callbackId")) ? reply : null;
    }

    private static boolean logged(String tag, String text) {
        // Substring match against each message logged under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void write(String object, byte[] bytes) throws Exception {
        File file = new File(storage.getRoot(), object);
        // Creates folders such as store/ or packs/ under the temporary root as needed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static byte[] packZip() throws Exception {
        // Pack description with English names and one level-1 question: its image name, word, grid
        // of 3 columns by 2 rows, and a French word.
        String xml = "<Pack><Languages><en><Name>Animals</Name><Title>Animals</Title><NavTitle>Animals</NavTitle></en>"
                + "</Languages><Question><Id>50101</Id><Level>1</Level><Image>50101.jpg</Image><Word>CAT</Word>"
                + "<Columns>3</Columns><Rows>2</Rows><Word-fr>CHAT</Word-fr></Question></Pack>";
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which finishes the archive before the bytes
        // are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Pairs of entry name and content: the XML, the question image it names and two pack
            // images, each written as UTF-8 bytes.
            String[][] entries = {{"droidpack.xml", xml}, {"50101.jpg", "jpg"}, {"pack@2x.png", "png"},
                {"packboard@2x.jpg", "jpg"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
