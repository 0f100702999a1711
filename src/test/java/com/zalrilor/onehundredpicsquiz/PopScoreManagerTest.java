/*
 * Drives PopScoreManager against a local MockWebServer, whose base URL reaches the client through
 * the scoremanager.url system property. It checks each posted form's path and fields, and what
 * arrives at the callback. Each test queues the server's replies, makes its calls, then idles the
 * main looper so the callbacks run; requests are read back in call order with takeRequest. State
 * carries from call to call within a test through the default SharedPreferences (sm_registered,
 * sm_lastscore) and the singleton's public fields, which drives the register-or-fetch choice and
 * the score deltas.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The score server's client against a local server at the "scoremanager.url" setting. */
@RunWith(RobolectricTestRunner.class)
public class PopScoreManagerTest extends AppTestBase {

    /**
     * A fresh server per test instance, shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Every callback value in arrival order; a null entry marks a request the client treated as
     * failed.
     */
    private final List<String> results = new ArrayList<>();
    private final PopScoreManager.Callback collect = results::add;
    private PopScoreManager sm;

    @Before
    public void setUp() throws Exception {
        // Replies are served strictly in the order they were enqueued, one per request.
        QueueDispatcher replies = new QueueDispatcher();
        // With fail-fast on, a request that finds nothing queued gets an immediate error response
        // instead of waiting for a reply.
        replies.setFailFast(true);
        server.setDispatcher(replies);
        server.start();
        // Set before any call so every request goes to the local server; the trailing slash lets
        // paths such as index.php resolve beneath /scoremanager/.
        System.setProperty("scoremanager.url", server.url("/scoremanager/").toString());
        // The app's own start (sign-in and its profile update, sent before initialise) is over first.
        shadowOf(Looper.getMainLooper()).idle();
        // Each request runs as the call is made; its reply comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sm = PopScoreManager.getInstance();
        // These two ids are the appid and userid that fields() puts first in every expected form.
        sm.initialise("app1", "user 1");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test cannot send requests to this stopped server.
        System.clearProperty("scoremanager.url");
        server.shutdown();
    }

    /** The next request the server got: its path and its form fields in the order sent. */
    private Map<String, String> posted(String path) throws Exception {
        // Waits up to five seconds; on timeout takeRequest returns null and the next line fails
        // with a NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/scoremanager/" + path, request.getPath());
        // Prefixing "?" makes the url-encoded form body parse as a query, and getQueryParameter
        // decodes values, so "user 1" compares as sent.
        Uri form = Uri.parse("?" + request.getBody().readUtf8());
        // Map equality ignores order, so the LinkedHashMap's order only shows in failure messages.
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : form.getQueryParameterNames()) {
            fields.put(name, form.getQueryParameter(name));
        }
        return fields;
    }

    /**
     * Builds the expected form with appid and userid first, then the given name/value pairs; an
     * odd count of arguments throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appid", "app1");
        map.put("userid", "user 1");
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersOnceThenGetsTheUserAndUpdatesProfileAndLocation() throws Exception {
        // With no sm_registered flag stored, registerPlayer posts registerv2 with the name and
        // picture, and the plain "ok" reply reaches the callback as null.
        reply("ok");
        sm.registerPlayer("Ann", "http://pic/a.png", 10, collect);
        idle();
        assertEquals(fields("action", "registerv2", "username", "Ann", "userpicurl", "http://pic/a.png"), posted("index.php"));
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("sm_registered", false));

        String user = "{\"username\":\"Bea\",\"userpicurl\":\"http://pic/b.png\",\"userlocality\":\"Leeds\","
                + "\"userregion\":\"Yorkshire\",\"usercountry\":\"GB\",\"global_rank\":5,\"country_rank\":4,"
                + "\"region_rank\":3,\"locality_rank\":2,\"month\":\"032024\",\"global_week_rank\":7,"
                + "\"global_week_score\":900,\"week\":\"22024\"}";
        // Once registered, the same call posts getuser instead, fills the manager's fields from
        // the JSON, and hands the body with a trailing newline to the callback.
        reply(user);
        sm.registerPlayer("Ann", "http://pic/a.png", 10, collect);
        idle();
        assertEquals(fields("action", "getuser"), posted("index.php"));
        assertEquals(user + "\n", results.get(1));
        assertEquals("Leeds/Yorkshire/GB", sm.userLocality + "/" + sm.userRegion + "/" + sm.userCountry);
        assertEquals("5 4 3 2 7 900", sm.userWorldRank + " " + sm.userCountryRank + " " + sm.userRegionRank + " "
                + sm.userLocalityRank + " " + sm.userWorldWeekRank + " " + sm.userWorldWeekScore);
        // The month field "032024" is expected as the first day of March 2024.
        assertEquals("2024-03-01", new SimpleDateFormat("yyyy-MM-dd").format(sm.currentMonthDate));

        // A missing name or picture falls back to the one the server gave.
        reply("done");
        // A null name keeps the server's "Bea", and a null picture keeps b.png; these calls take
        // no callback, so results stays at two.
        sm.updateProfile(null, "http://pic/c.png");
        reply("done");
        sm.updateProfile("Cat", null);
        reply("done");
        sm.updateLocation("FR", "IDF", "Paris");
        // One idle delivers all three queued replies; the three posts are then read back in the
        // order they were made.
        idle();
        assertEquals(fields("action", "updateprofile", "username", "Bea", "userpicurl", "http://pic/c.png"), posted("index.php"));
        assertEquals(fields("action", "updateprofile", "username", "Cat", "userpicurl", "http://pic/b.png"), posted("index.php"));
        assertEquals(fields("action", "updatelocation", "usercountry", "FR", "userregion", "IDF", "userlocality", "Paris"), posted("index.php"));
        assertEquals(2, results.size());
    }

    @Test
    public void writeScoreSendsItsDeltaFromTheLastStoredScore() throws Exception {
        // No stored score yet: the first score goes with delta 0.
        reply("{\"global_week_score\":77}");
        // scoredelta is 0 because no sm_lastscore is stored yet; returnleaderboard carries the
        // second argument.
        sm.writeScore(50, 1, collect);
        idle();
        assertEquals(fields("action", "writescorev2", "score", "50", "scoredelta", "0", "returnleaderboard", "1"), posted("index.php"));
        assertEquals("{\"global_week_score\":77}\n", results.get(0));
        // The reply's global_week_score replaces userWorldWeekScore.
        assertEquals(77, sm.userWorldWeekScore);

        reply("[]");
        sm.writeScore(80, 0, collect);
        idle();
        // Delta 30 = 80 − 50; the "[]" reply has no week score, so the field stays at 77.
        assertEquals(fields("action", "writescorev2", "score", "80", "scoredelta", "30", "returnleaderboard", "0"), posted("index.php"));
        assertEquals(77, sm.userWorldWeekScore);

        // A server error calls back with null and keeps the last score, so the next delta still counts from 80.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"global_week_score\":1}"));
        sm.writeScore(90, 0, collect);
        idle();
        // The failed request was still sent; its fields are not checked here.
        posted("index.php");
        assertEquals(3, results.size());
        assertNull(results.get(2));
        // The 500 reply's score of 1 is ignored.
        assertEquals(77, sm.userWorldWeekScore);

        reply("{}");
        sm.writeScore(100, 0, collect);
        idle();
        // 20 = 100 − 80, which shows the failed 90 was never stored as the last score.
        assertEquals("20", posted("index.php").get("scoredelta"));
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("sm_lastscore", 0));
    }

    @Test
    public void leaderboardsAreReadWholeOrByGeoAndPage() throws Exception {
        // All three replies are queued and all three calls made before a single idle; replies pair
        // with calls in order.
        reply("all");
        sm.readLeaderboard(collect);
        reply("geo");
        sm.readLeaderboardForGeo("country", "week", collect);
        reply("next");
        sm.readLeaderboardNextForGeo("region", "month", 50, collect);
        idle();
        assertEquals(fields("action", "readleaderboard"), posted("index.php"));
        assertEquals(fields("action", "readleaderboard", "geo", "country", "timeperiod", "week"), posted("index.php"));
        assertEquals(fields("action", "readleaderboardnext", "geo", "region", "timeperiod", "month", "start", "50"), posted("index.php"));
        assertEquals(List.of("all\n", "geo\n", "next\n"), results);

        // An unreachable server calls back with null.
        server.shutdown();
        // With the server shut down the connection fails, and the callback still runs, with null.
        sm.readLeaderboard(collect);
        idle();
        assertEquals(4, results.size());
        assertNull(results.get(3));
    }

    @Test
    public void aFailedRegistrationCallsBackAndLeavesThePlayerToRegisterAgain() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // The V2 entry point posts to indexv2.php rather than index.php.
        sm.registerPlayerV2("Ann", "http://pic/a.png", 0, collect);
        idle();
        posted("indexv2.php");
        assertEquals(1, results.size());
        // The flag stays false after the 500, so the next registerPlayer call registers again
        // instead of fetching the user.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("sm_registered", false));

        reply("ok");
        sm.registerPlayer("Ann", "http://pic/a.png", 0, collect);
        idle();
        assertEquals("registerv2", posted("index.php").get("action"));
        assertEquals(2, results.size());
    }
}
