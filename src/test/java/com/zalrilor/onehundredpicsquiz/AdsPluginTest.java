/*
 * Exercises the web game's Ads plugin end to end under Robolectric. Setup opens the game screen
 * and takes the Capacitor bridge of its webgameportal PortalView. call sends a plugin method with
 * its JSON options through WebPage.call, as the page would, and returns the JSON reply, while
 * status reads data.status from a readiness reply. The tests load, check and show an interstitial
 * and a rewarded ad, and check that a rewarded video closed early answers with status false.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.getcapacitor.Bridge;

import io.ionic.portals.PortalView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** The web game's Ads plugin, called through the game screen's bridge as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdsPluginTest extends AppTestBase {

    private Bridge bridge;


    @Before
    public void openGameScreen() {
        WebPage.installWebView();
        HTMLGameActivity game = Robolectric.buildActivity(HTMLGameActivity.class).setup().get();
        // The plugin is reached through this portal's bridge, so the game screen must be fully set
        // up before any call.
        bridge = ((PortalView) game.findViewById(R.id.webgameportal)).getBridge();
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        return WebPage.call(bridge, "Ads", method, options);
    }

    private boolean status(String method, String adId) throws Exception {
        // Readiness replies carry their boolean at data.status; getJSONObject throws if the reply
        // lacks data, which fails the test.
        return call(method, new JSONObject().put("adId", adId)).getJSONObject("data").getBoolean("status");
    }

    @Test
    public void interstitialIsReadyOnceLoadedAndGoneOnceShown() throws Exception {
        JSONObject ad = new JSONObject().put("adId", "web-interstitial");
        assertFalse(status("isInterstitialAdReady", "web-interstitial"));
        // Showing with nothing loaded shows nothing, and still answers.
        assertTrue(call("showInterstitialAd", ad).getBoolean("success"));

        assertTrue(call("loadInterstitialAd", ad).getBoolean("success"));
        assertTrue(status("isInterstitialAdReady", "web-interstitial"));
        assertTrue(call("showInterstitialAd", ad).getBoolean("success"));
        // Showing uses up the loaded interstitial, so readiness goes back to false.
        assertFalse(status("isInterstitialAdReady", "web-interstitial"));
    }

    @Test
    public void shownRewardedAdResolvesWhenHidden() throws Exception {
        // initialize echoes the given appId back under data.appId.
        JSONObject init = call("initialize", new JSONObject().put("appId", "web-app-id"));
        assertEquals("web-app-id", init.getJSONObject("data").getString("appId"));
        assertTrue(call("showTestSuite", new JSONObject()).getBoolean("success"));

        JSONObject ad = new JSONObject().put("adId", "web-rewarded");
        assertFalse(status("isRewardVideoAdReady", "web-rewarded"));
        // No ad: nothing is shown and the call answers at once, with no reward.
        assertFalse(call("showRewardVideoAd", ad).getJSONObject("data").getBoolean("status"));

        assertTrue(call("loadRewardVideoAd", ad).getBoolean("success"));
        assertTrue(status("isRewardVideoAdReady", "web-rewarded"));
        JSONObject shown = call("showRewardVideoAd", ad);
        // data.status is true because the video ran to completion, and the ad is then no longer
        // ready.
        assertTrue(shown.getJSONObject("data").getBoolean("status"));
        assertFalse(status("isRewardVideoAdReady", "web-rewarded"));
    }

    @Test
    public void rewardedAdClosedBeforeItsEndEarnsNoReward() throws Exception {
        call("initialize", new JSONObject().put("appId", "web-app-id"));
        // The viewer closes the video early: the SDK tells the listener the video was not completed.
        Field placements = Rewarded.class.getDeclaredField("placements");
        placements.setAccessible(true);
        Object rewarded = placements.get(null);
        Field listener = rewarded.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        RewardedListener sdk = (RewardedListener) listener.get(rewarded);
        // The proxy forwards every listener call unchanged, except that onCompletion's second
        // argument, the completed flag, is forced to false first.
        Rewarded.setRewardedListener((RewardedListener) Proxy.newProxyInstance(RewardedListener.class.getClassLoader(),
            new Class<?>[] {RewardedListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("onCompletion")) {
                    args[1] = false;
                }
                return method.invoke(sdk, args);
            }));

        JSONObject ad = new JSONObject().put("adId", "web-rewarded");
        assertTrue(call("loadRewardVideoAd", ad).getBoolean("success"));
        // With completion reported false, the show call answers status false even though an ad was
        // loaded and shown.
        assertFalse(call("showRewardVideoAd", ad).getJSONObject("data").getBoolean("status"));
    }
}
