/*
 * Checks under Robolectric that AdsHandler reports readiness and sends "ads-event" local
 * broadcasts for the ad system the App flags select. A receiver registered before each test
 * records "eventtype adtype" strings, and takeEvents drains the main looper and returns what
 * arrived. Each test opens the game screen, requests and plays ads, then checks readiness and
 * logs. The ad-system flags and the static start counter persist across tests in one JVM, so setup
 * resets the counter and teardown puts both flags back to -1.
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
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.fyber.fairbid.ads.Interstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The native ads on the game screen, FairBid or ironSource as App.rewardedSystem/staticSystem choose. */
@RunWith(RobolectricTestRunner.class)
public class AdsHandlerTest extends AppTestBase {

    /**
     * Filled on the main thread by the receiver and emptied by takeEvents, so each assertion sees
     * only the events that arrived since the previous one.
     */
    private final List<String> events = new ArrayList<>();


    @Before
    public void listen() throws Exception {
        WebPage.installWebView();
        // The start state is static, kept from any earlier start in this JVM.
        Field started = AdsHandler.class.getDeclaredField("adsInitialised");
        started.setAccessible(true);
        // Setting it to 0 makes each test's HTMLGameActivity start the ads again instead of
        // finding them already started by an earlier test.
        started.setInt(null, 0);
        // Registered on the application's LocalBroadcastManager, the same instance the app code
        // reaches, so AdsHandler's ads-event broadcasts arrive here once the main looper runs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("eventtype") + " " + intent.getStringExtra("adtype"));
            }
        }, new IntentFilter("ads-event"));
    }

    @After
    public void noAdSystem() {
        // Restores both static flags so the ad system chosen in one test does not carry into the
        // next.
        App.rewardedSystem = -1;
        App.staticSystem = -1;
    }

    private List<String> takeEvents() {
        // Runs pending main-looper tasks so queued broadcasts are delivered before the list is
        // copied.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void fairBidAdsAreRequestedShownAndBroadcast() {
        App.rewardedSystem = 1;
        App.staticSystem = 1;
        HTMLGameActivity game = Robolectric.buildActivity(HTMLGameActivity.class).setup().get();
        AdsHandler ads = AdsHandler.getInstance();
        // Discards events from activity setup so the checks below start from an empty list.
        takeEvents();
        assertFalse(ads.isInterstitalAdReady());
        // isRewardedAdReady returns an int: 0 with nothing loaded, 2 once FairBid has a rewarded
        // ad, and 1 in the ironSource test below.
        assertEquals(0, ads.isRewardedAdReady());

        App.requestAds();
        assertEquals(Arrays.asList("AdAvailable interstitial", "AdAvailable rewarded"), takeEvents());
        assertTrue(ads.isInterstitalAdReady());
        assertEquals(2, ads.isRewardedAdReady());

        // Each play yields a shown event and then a closed event, and afterwards neither ad is
        // ready until one is requested again.
        ads.playInterstitalAd(game);
        assertEquals(Arrays.asList("AdShown interstitial", "AdClosed interstitial"), takeEvents());
        ads.playRewardedAd(game);
        assertEquals(Arrays.asList("AdShown rewarded", "AdClosed rewarded"), takeEvents());
        assertFalse(ads.isInterstitalAdReady());
        assertEquals(0, ads.isRewardedAdReady());
        // The impression is also logged to Firebase Analytics with ad_platform=Fyber, which
        // Robolectric captures through ShadowLog.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
            .anyMatch(log -> log.msg.contains("ad_impression") && log.msg.contains("ad_platform=Fyber")));
    }

    @Test
    public void aFairBidInterstitialLoadedByTheWebGameIsReadyWhateverTheStaticSystem() {
        App.rewardedSystem = 1;
        HTMLGameActivity game = Robolectric.buildActivity(HTMLGameActivity.class).setup().get();
        AdsHandler ads = AdsHandler.getInstance();
        // The interstitial is requested straight from the FairBid SDK, and staticSystem is not set
        // in this test, yet AdsHandler still reports it ready and plays it.
        Interstitial.request("300918");
        assertEquals(Arrays.asList("AdAvailable interstitial"), takeEvents());
        assertTrue(ads.isInterstitalAdReady());
        ads.playInterstitalAd(game);
        assertEquals(Arrays.asList("AdShown interstitial", "AdClosed interstitial"), takeEvents());
    }

    @Test
    public void ironSourceAdsAreLoadedShownAndBroadcast() {
        App.rewardedSystem = 3;
        // The controller is kept so the activity can be paused at the end of the test.
        ActivityController<HTMLGameActivity> controller = Robolectric.buildActivity(HTMLGameActivity.class).setup();
        HTMLGameActivity game = controller.get();
        AdsHandler ads = AdsHandler.getInstance();
        // Init completes with a rewarded video available.
        assertEquals(Arrays.asList("AdAvailable rewarded"), takeEvents());
        assertEquals(1, ads.isRewardedAdReady());
        assertFalse(ads.isInterstitalAdReady());

        // Under ironSource only the interstitial answers the request, because the rewarded video
        // was already available after init.
        App.requestAds();
        assertEquals(Arrays.asList("AdAvailable interstitial"), takeEvents());
        assertTrue(ads.isInterstitalAdReady());

        ads.playInterstitalAd(game);
        assertEquals(Arrays.asList("AdShown interstitial", "AdClosed interstitial"), takeEvents());
        ads.playRewardedAd(game);
        assertEquals(Arrays.asList("AdShown rewarded", "AdClosed rewarded"), takeEvents());
        assertFalse(ads.isInterstitalAdReady());
        assertEquals(0, ads.isRewardedAdReady());

        // Pausing the activity reaches AdsHandler.onPause, which logs the pause line checked below
        // under the AdsHandler tag.
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("AdsHandler").stream().anyMatch(log -> log.msg.equals("onLog | API | onPause")));
    }
}
