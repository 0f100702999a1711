// Stand-in for the FairBid SDK (not served here): interstitial placements (see Placements).
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public final class Interstitial {
    private static final Placements placements = new Placements(PlacementType.INTERSTITIAL);

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        placements.listener = listener;
    }

    public static void request(String placementId) {
        placements.request(placementId);
    }

    public static boolean isAvailable(String placementId) {
        return placements.isAvailable(placementId);
    }

    /**
     * The activity is ignored here, whereas the SDK shows the ad in it.
     */
    public static void show(String placementId, Activity activity) {
        placements.show(placementId);
    }
}
