/*
 * Drives the game screen under Robolectric. The splash screen launches HTMLGameActivity, whose
 * portal bridge must carry the PQ and Ads plugins. The splash overlay stays up until the page
 * calls PQ.webGameReady. A second test opens and destroys the screen twice in a row to check that
 * a relaunch on the same app data registers both plugins again.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.getcapacitor.Bridge;

import io.ionic.portals.PortalView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest extends AppTestBase {

    @Before
    public void setUp() {
        // Runs before every test because each one builds a game screen that holds a portal.
        WebPage.installWebView();
    }

    @Test
    public void launcherOpensTheGameScreenAndWebGameReadyHidesTheSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen hands off by starting the next activity, and its intent is reused so
        // the game screen is built exactly as launched.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HTMLGameActivity.class.getName(), next.getComponent().getClassName());

        HTMLGameActivity game = Robolectric.buildActivity(HTMLGameActivity.class, next).setup().get();
        Bridge bridge = ((PortalView) game.findViewById(R.id.webgameportal)).getBridge();
        assertNotNull(bridge.getPlugin("PQ").getInstance());
        assertNotNull(bridge.getPlugin("Ads").getInstance());
        assertEquals(View.VISIBLE, game.findViewById(R.id.splashViewHolder).getVisibility());

        // The reply is whatever the plugin resolves with; success true together with the holder
        // going from VISIBLE to GONE shows the call reached the activity.
        JSONObject reply = WebPage.call(bridge, "PQ", "webGameReady", new JSONObject());
        assertTrue(reply.getBoolean("success"));
        assertEquals(View.GONE, game.findViewById(R.id.splashViewHolder).getVisibility());
    }

    @Test
    public void theGameScreenOpensAgainOnTheSameAppData() throws Exception {
        for (int launch = 0; launch < 2; launch++) {
            ActivityController<HTMLGameActivity> game = Robolectric.buildActivity(HTMLGameActivity.class, launch()).setup();
            Bridge bridge = ((PortalView) game.get().findViewById(R.id.webgameportal)).getBridge();
            assertNotNull(bridge.getPlugin("PQ").getInstance());
            assertNotNull(bridge.getPlugin("Ads").getInstance());
            // Full teardown inside the loop, so the second pass starts after the first screen is
            // destroyed but still on the same app data.
            game.pause().stop().destroy();
        }
    }
}
