/*
 * Checks AmazonAPS.start under Robolectric. After FairBid's APSAdapter slot loader is cleared, the
 * first start installs an AmazonAPS instance as that loader, and its banner, interstitial and
 * rewarded slot requests leave bid info with APSAdapter once the main looper runs. A second start
 * installs no loader.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fyber.fairbid.adapters.APSAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Amazon APS as FairBid's slot loader: FairBid asks for a slot, the APS bid is handed back to it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonAPSTest extends AppTestBase {


    @Test
    public void startRegistersTheSlotLoaderWhoseBidsReachFairBid() {
        // Clearing the loader first makes the instanceof check prove that start itself set it.
        APSAdapter.setSlotLoader(null);
        AmazonAPS.start("aps-app", RuntimeEnvironment.getApplication());
        APSAdapter.SlotLoader loader = APSAdapter.getSlotLoader();
        assertTrue(loader instanceof AmazonAPS);

        loader.loadAPSBannerSlot("banner-slot", 320, 50);
        loader.loadAPSInterstitialSlot("interstitial-slot");
        loader.loadAPSRewardedSlot("rewarded-slot");
        // Bids are handed back on the main looper, so it must run before APSAdapter holds any bid
        // info.
        shadowOf(Looper.getMainLooper()).idle();
        // Bid info reads slot:widthxheight; the interstitial gets 0x0 and the rewarded slot
        // 320x480 from the loader, since only the banner call passes a size.
        assertEquals("banner-slot:320x50", APSAdapter.getBidInfo("banner-slot"));
        assertEquals("", APSAdapter.getPricePoint("banner-slot"));
        assertEquals("interstitial-slot:0x0", APSAdapter.getBidInfo("interstitial-slot"));
        assertEquals("rewarded-slot:320x480", APSAdapter.getBidInfo("rewarded-slot"));

        // Once APS is registered, a second start hands FairBid no loader.
        APSAdapter.setSlotLoader(null);
        AmazonAPS.start("aps-app", RuntimeEnvironment.getApplication());
        assertNull(APSAdapter.getSlotLoader());
    }
}
