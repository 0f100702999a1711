/*
 * Drives AdsHelper under Robolectric by calling its MAX callbacks as the SDK would, and records
 * each loaded, shown and closed callback, tagged with its ad unit, through a delegate set in
 * setup. Setup initialises the helper with fixed APS and MAX unit names and idles the main looper
 * so the first loads arrive. takeEvents idles the looper again and drains the list, so each
 * assertion sees one step's callbacks in order.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AppLovin MAX interstitial (after an Amazon APS bid) and rewarded ads, as the MAX SDK calls back. */
@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest extends AppTestBase {

    /**
     * Ad unit ids passed to initialise, so the expected events can be built as "loaded " +
     * INTERSTITIAL and so on.
     */
    private static final String INTERSTITIAL = "max-interstitial";
    private static final String REWARDED = "max-rewarded";

    private final List<String> events = new ArrayList<>();
    /**
     * Shadow of the main looper; delayed retries run only when the test advances the clock with
     * idleFor.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private AdsHelper ads;


    @Before
    public void initialise() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdsHelper.getInstance();
        ads.setAdsHelperDelegate(new AdsHelper.AdsHelperListener() {
            @Override
            public void onAdLoaded(String adUnitID) {
                events.add("loaded " + adUnitID);
            }

            @Override
            public void onAdShown(String adUnitID) {
                events.add("shown " + adUnitID);
            }

            @Override
            public void onAdClosed(String adUnitID) {
                events.add("closed " + adUnitID);
            }
        });
        ads.initialise(activity, "aps-app", "aps-interstitial-slot", INTERSTITIAL, REWARDED);
        // Lets the first loads post their callbacks before any test looks at the events.
        looper.idle();
    }

    private List<String> takeEvents() {
        looper.idle();
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void bothAdsLoadAndShowWithInterstitialFallback() {
        // The rewarded ad reports loaded before the interstitial, which first goes through its APS
        // bid.
        assertEquals(Arrays.asList("loaded " + REWARDED, "loaded " + INTERSTITIAL), takeEvents());
        assertTrue(ads.isInterstitalAdReady());
        assertTrue(ads.isRewardedAdReady(false));

        ads.showRewardedAd(false);
        // While the rewarded ad plays, only the fallback can show something.
        assertFalse(ads.isRewardedAdReady(false));
        // With the fallback allowed, the interstitial counts as ready, and showRewardedAd(true)
        // then plays the interstitial, as the events below show.
        assertTrue(ads.isRewardedAdReady(true));
        ads.showRewardedAd(true);
        assertFalse(ads.isRewardedAdReady(true));
        // Each closed ad loads again, the interstitial through a new bid.
        assertEquals(Arrays.asList("shown " + REWARDED, "closed " + REWARDED, "shown " + INTERSTITIAL, "closed " + INTERSTITIAL,
            "loaded " + REWARDED, "loaded " + INTERSTITIAL), takeEvents());

        ads.showInterstitalAd();
        ads.showInterstitalAd();
        // The second show finds nothing ready: the display failure loads again at once.
        assertEquals(Arrays.asList("shown " + INTERSTITIAL, "closed " + INTERSTITIAL, "loaded " + INTERSTITIAL,
            "loaded " + INTERSTITIAL), takeEvents());
    }

    @Test
    public void failedLoadsRetryWithBackoffCappedAt64Seconds() {
        takeEvents();
        // The first failure sets the attempt to 1, and the retry waits 2^1 = 2 seconds: nothing
        // has loaded at 1999 ms, and the load arrives at 2000 ms.
        ads.onAdLoadFailed(INTERSTITIAL, new MaxError("no fill"));
        assertEquals(1, ads.maxInterstitialRetryAttempt);
        looper.idleFor(Duration.ofMillis(1999));
        assertEquals(Arrays.asList(), takeEvents());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("loaded " + INTERSTITIAL), takeEvents());
        // A successful load resets the attempt counter to 0.
        assertEquals(0, ads.maxInterstitialRetryAttempt);

        // Attempt 7 would mean 2^7 = 128 seconds, but the delay is capped at 64, so the load
        // arrives after 63 + 1 seconds.
        ads.maxRewardedRetryAttempt = 6;
        ads.onAdLoadFailed(REWARDED, new MaxError("no fill"));
        assertEquals(7, ads.maxRewardedRetryAttempt);
        looper.idleFor(Duration.ofSeconds(63));
        assertEquals(Arrays.asList(), takeEvents());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded " + REWARDED), takeEvents());
        assertEquals(0, ads.maxRewardedRetryAttempt);

        // A load failure for an unknown ad unit is not retried.
        ads.onAdLoadFailed("other-unit", new MaxError("no fill"));
        // Even 128 seconds, twice the cap, bring no load for the unknown unit.
        looper.idleFor(Duration.ofSeconds(128));
        assertEquals(Arrays.asList(), takeEvents());
    }
}
