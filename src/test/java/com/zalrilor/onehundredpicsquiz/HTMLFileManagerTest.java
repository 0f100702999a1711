/*
 * Tests HTMLFileManager's copy of the bundled web game into the cache's webapp folder and its live
 * update from a MockWebServer reached through the liveupdate.url system property. A dispatcher
 * records every requested path in arrival order and answers from a map of prepared responses, with
 * 404 for anything else. An update reads the manifest, then the listed package's package.json,
 * then downloads changed files into webappstaging and sets newCodePending. The next game screen
 * moves the staged files into place and stores the new package code. Clearing the singleton by
 * reflection replays a fresh app start.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import io.ionic.portals.PortalManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The bundled web files and their live update from a local server at the "liveupdate.url" setting. */
@RunWith(RobolectricTestRunner.class)
public class HTMLFileManagerTest extends AppTestBase {

    /**
     * Prefix of every live update request path; serve() puts it in front of each path so the
     * dispatcher's keys match what the manager asks for.
     */
    private static final String APP = "/YOUR_LIVE_UPDATE_APP_ID/";
    /**
     * Three packages with different platforms and minimum versions; the tests expect only web2's
     * package.json to be fetched from this list.
     */
    private static final String MANIFEST = "[{\"packageId\":\"old\",\"packageVersion\":1,\"platforms\":[{\"os\":\"android\",\"minversion\":100}]},"
            + "{\"packageId\":\"web2\",\"packageVersion\":2,\"platforms\":[{\"os\":\"ios\",\"minversion\":999}]},"
            + "{\"packageId\":\"future\",\"packageVersion\":3,\"platforms\":[{\"os\":\"android\",\"minversion\":427}]}]";

    private final MockWebServer server = new MockWebServer();
    /**
     * served maps a full request path to its canned response. asked lists each requested path in
     * order, so tests can check both which files were fetched and that the manifest came before
     * package.json.
     */
    private final Map<String, MockResponse> served = new HashMap<>();
    private final List<String> asked = new ArrayList<>();
    private File web;
    private File staging;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                MockResponse response = served.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Points the live update at this server; tearDown clears it together with mpDebug so
        // neither carries into later tests.
        System.setProperty("liveupdate.url", server.url("/").toString());
        web = new File(RuntimeEnvironment.getApplication().getCacheDir(), "webapp");
        staging = new File(RuntimeEnvironment.getApplication().getCacheDir(), "webappstaging");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("liveupdate.url");
        // One test turns mpDebug on to disable update checks; resetting it here means a failed
        // assertion cannot leave it on.
        App.mpDebug = false;
        server.shutdown();
    }

    private void serve(String path, String body) {
        served.put(APP + path, new MockResponse().setBody(body));
    }

    /**
     * Builds one package.json file entry holding the path and the SHA-256 hex of the expected
     * content, so a served body passes the check only if it is exactly that content.
     */
    private static String file(String name, String content) {
        return "{\"file\":\"" + name + "\",\"hash\":\"" + DigestUtils.sha256Hex(content) + "\"}";
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * Clears the private static sInstance so getInstance builds a new manager, which runs its
     * start-up seeding again as on a new app launch.
     */
    private static HTMLFileManager startAgain() throws Exception {
        Field instance = HTMLFileManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return HTMLFileManager.getInstance();
    }

    /** Checks for an update and waits until every queued download has ended and been checked. */
    private HTMLFileManager checkForUpdates() throws Exception {
        HTMLFileManager manager = HTMLFileManager.getInstance();
        manager.checkForUpdatesV3();
        // Polls up to 500 times at 20 ms each, about ten seconds, and idles the main looper each
        // round so callbacks posted there by downloads can run. The last idle runs any callback
        // posted after the count reached zero.
        for (int i = 0; i < 500 && manager.filesPending > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, manager.filesPending);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void bundledWebFilesAreSeededOnceAndAgainAfterTheVersionReset() throws Exception {
        String bundled = IOUtils.toString(RuntimeEnvironment.getApplication().getAssets().open("WEBGAME_PORTAL/index.html"), StandardCharsets.UTF_8);
        File index = new File(web, "WEBGAME_PORTAL/index.html");
        // Seeding has already happened before the test body runs, so the first read matches the
        // asset and the stored code is 1.0.0.
        assertEquals(bundled, read(index));
        assertEquals("1.0.0", prefs.getString("WebPackageCode", null));
        assertTrue(prefs.getBoolean("appversion_vnext2", false));

        FileUtils.writeStringToFile(index, "updated", StandardCharsets.UTF_8);
        prefs.edit().putString("WebPackageCode", "2.0.0").commit();
        // With appversion_vnext2 still true and a newer code stored, a restart leaves both the
        // edited file and the code alone.
        startAgain();
        assertEquals("updated", read(index));
        assertEquals("2.0.0", prefs.getString("WebPackageCode", null));

        prefs.edit().putBoolean("appversion_vnext2", false).commit();
        // Clearing appversion_vnext2 makes the next start copy the bundled files over again and
        // reset the code to 1.0.0.
        startAgain();
        assertEquals(bundled, read(index));
        assertEquals("1.0.0", prefs.getString("WebPackageCode", null));
    }

    @Test
    public void theGameScreenStagesChangedFilesAndTheNextGameScreenServesThem() throws Exception {
        String index = "<p>new game</p>";
        String script = "start();";
        FileUtils.writeStringToFile(new File(web, "WEBGAME_PORTAL/keep.css"), "p{}", StandardCharsets.UTF_8);
        // Five entries. index.html and app.js are new. keep.css already exists with the same
        // content, so its hash matches and it is not fetched. package.json and /../outside.js are
        // listed, but the request count below expects neither to be asked for.
        String packageJson = "{\"packageId\":\"web2\",\"packageCode\":\"2.0.0\",\"files\":["
                + file("/WEBGAME_PORTAL/index.html", index) + "," + file("/WEBGAME_PORTAL/js/app.js", script) + ","
                + file("/WEBGAME_PORTAL/keep.css", "p{}") + "," + file("/package.json", "x") + ","
                + file("/../outside.js", "x") + "]}";
        serve("manifest.json", MANIFEST);
        serve("web2/package.json", packageJson);
        serve("web2/WEBGAME_PORTAL/index.html", index);
        serve("web2/WEBGAME_PORTAL/js/app.js", script);

        WebPage.installWebView();
        // Building and destroying a game screen starts the update check; the loop then waits up to
        // about ten seconds for newCodePending.
        Robolectric.buildActivity(HTMLGameActivity.class, launch()).setup().pause().stop().destroy();
        HTMLFileManager manager = HTMLFileManager.getInstance();
        for (int i = 0; i < 500 && !manager.newCodePending; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Manifest and package.json come first and in that order. The two file downloads may
        // finish either way round, so they are compared sorted. The total is four requests.
        assertEquals(List.of(APP + "manifest.json", APP + "web2/package.json"), asked.subList(0, 2));
        assertEquals(List.of(APP + "web2/WEBGAME_PORTAL/index.html", APP + "web2/WEBGAME_PORTAL/js/app.js"),
                asked.subList(2, 4).stream().sorted().collect(Collectors.toList()));
        assertEquals(4, asked.size());
        // package.json goes straight into webapp while the files wait in staging; the live app.js
        // does not exist yet and the code stays 1.0.0 until the files are applied.
        assertEquals(packageJson, read(new File(web, "package.json")));
        assertEquals(index, read(new File(staging, "WEBGAME_PORTAL/index.html")));
        assertEquals(script, read(new File(staging, "WEBGAME_PORTAL/js/app.js")));
        assertTrue(manager.newCodePending);
        assertFalse(new File(web, "WEBGAME_PORTAL/js/app.js").exists());
        assertEquals("1.0.0", prefs.getString("WebPackageCode", null));

        // The next game screen applies the staged files before its portal serves them, even with the server down
        server.shutdown();
        Robolectric.buildActivity(HTMLGameActivity.class, launch()).setup();
        // The portal's start directory is read after setup, so the staged files must have been
        // moved before the portal was given them.
        File portal = new File(PortalManager.getPortal("WEBGAME_PORTAL").getStartDir());
        assertEquals(index, read(new File(portal, "index.html")));
        assertEquals(script, read(new File(portal, "js/app.js")));
        assertEquals("2.0.0", prefs.getString("WebPackageCode", null));
        assertFalse(manager.newCodePending);
    }

    @Test
    public void failedFetchServerErrorOrBadHashLeaveTheLiveFilesAlone() throws Exception {
        File index = new File(web, "WEBGAME_PORTAL/index.html");
        String bundled = read(index);
        HTMLFileManager manager = HTMLFileManager.getInstance();

        // With mpDebug on, checkForUpdatesV3 makes no request at all.
        App.mpDebug = true;
        manager.checkForUpdatesV3();
        assertTrue(asked.isEmpty());
        App.mpDebug = false;

        // A 500 on the manifest ends the check after that single request.
        served.put(APP + "manifest.json", new MockResponse().setResponseCode(500).setBody("down"));
        manager.checkForUpdatesV3();
        assertEquals(List.of(APP + "manifest.json"), asked);

        // One file comes with other content than its hash, the other is not on the server.
        serve("manifest.json", MANIFEST);
        serve("web2/package.json", "{\"packageId\":\"web2\",\"packageCode\":\"3.0.0\",\"files\":["
                + file("/WEBGAME_PORTAL/index.html", "<p>good</p>") + "," + file("/WEBGAME_PORTAL/gone.js", "x") + "]}");
        serve("web2/WEBGAME_PORTAL/index.html", "<p>tampered</p>");
        // Requests so far are one failed manifest, then manifest, package.json, index.html and
        // gone.js, five in all. With one body not matching its hash and one file missing, nothing
        // is staged and nothing is pending.
        checkForUpdates();
        assertEquals(5, asked.size());
        assertFalse(manager.newCodePending);
        assertFalse(new File(staging, "WEBGAME_PORTAL/gone.js").exists());
        // updateCode with nothing pending keeps the bundled index.html and code 1.0.0.
        manager.updateCode();
        assertEquals(bundled, read(index));
        assertEquals("1.0.0", prefs.getString("WebPackageCode", null));

        // An unreachable server is a failed fetch: nothing is asked, nothing changes.
        server.shutdown();
        manager.checkForUpdatesV3();
        manager.updateCode();
        assertEquals(bundled, read(index));
        assertEquals("1.0.0", prefs.getString("WebPackageCode", null));
    }
}
