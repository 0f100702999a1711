/*
 * Checks that creating the application does its start-up work: the picture data file is written,
 * default preferences are set, the web game files are unpacked into the cache and registered as
 * portals, and the remote config values reach App's static fields. Running the main looper first
 * lets the queued start-up callbacks, including the config answer, finish before the checks.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import io.ionic.portals.PortalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppTestBase {

    @Test
    public void onCreateSetsUpTheApp() {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(app.getFilesDir(), "pics.dat").length() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sounds", false));
        assertTrue(new File(app.getCacheDir(), "webapp/WEBGAME_PORTAL/index.html").isFile());
        assertEquals(new File(app.getCacheDir(), "webapp/MP_PORTAL").getAbsolutePath(), PortalManager.getPortal("MP_PORTAL").getStartDir());
        // The rank portal's initial context carries the third prize, the same value as the last
        // entry of competitionPrizes.
        assertEquals("250", PortalManager.getPortal("RANK_PORTAL").getInitialContext().get("prize3"));

        assertTrue(App.configReceived);
        assertEquals(30, App.addHintCoins);
        assertEquals(86400, App.videoRewardAvailablePeriodSeconds);
        assertEquals("21:00", App.hintNotificationTime);
        assertArrayEquals(new String[] {"1000", "500", "250"}, App.competitionPrizes);
    }
}
