// Stand-in for the AppLovin MAX SDK (not reachable here): what its interstitial and rewarded ads share; a load
// makes the ad ready, a show plays it locally.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final boolean rewarded;
    MaxAdListener listener;
    private volatile boolean ready;

    MaxFullscreenAd(String adUnitId, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    public void loadAd() {
        // Every load succeeds with no network request, unlike MAX, which can fail and call
        // onAdLoadFailed.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new MaxAd(adUnitId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final MaxAdListener target = listener;
        final MaxAd ad = new MaxAd(adUnitId);
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (!wasReady) {
                target.onAdDisplayFailed(ad, new MaxError("No ad is ready for " + adUnitId));
                return;
            }
            // The whole show runs at once with no ad on screen, unlike MAX, which keeps the ad up
            // until the user closes it.
            target.onAdDisplayed(ad);
            if (rewarded) {
                ((MaxRewardedAdListener) target).onUserRewarded(ad, new MaxReward());
            }
            target.onAdHidden(ad);
        });
    }
}
