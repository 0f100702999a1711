/*
 * Wraps the FairBid SDK's static ad calls behind instance methods that each take a placement id.
 * initialize configures and starts the SDK for an app id and registers one rewarded listener. The
 * load, show and ready methods pass the placement id to Interstitial or Rewarded. The rewarded
 * flow shares two fields with that listener: showRewardVideoAd stores the result callback,
 * onCompletion records whether the video finished, and onHide reports that flag through the
 * callback and then resets it. Outcomes of a shown rewarded ad reach the callback only through the
 * listener set in initialize.
 */
package com.calsaza.plugins.ads;

import android.app.Activity;
import android.util.Log;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class Ads {
    private static String TAG = "Ads";

    /**
     * Callback from the latest showRewardVideoAd call. Each call replaces it and nothing clears
     * it, so onHide and onShowFailure report to whichever caller showed last.
     */
    AdsBooleanResultCallback rewardedResultCallback;

    /**
     * What onCompletion said of the rewarded ad being shown; reported and cleared at its onHide.
     */
    boolean rewardedCompleted;


    public void initialize(Activity activity, String appId) {
        Log.d(TAG, "initialize | AppID: " + appId);

        FairBid
                .configureForAppId(appId)
                .enableLogs()
                .start(activity);

        // The listener reads and writes this object's fields, so every rewarded placement shares
        // one callback and one completion flag.
        Rewarded.setRewardedListener(new RewardedListener() {
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d(TAG, "RewardedListener | onShow | PlacementID: " + placementId);
            }

            @Override
            public void onClick(String placementId) {
                Log.d(TAG, "RewardedListener | onClick | PlacementID: " + placementId);
            }

            @Override
            public void onHide(String placementId) {
                Log.d(TAG, "RewardedListener | onHide | PlacementID: " + placementId);
                // Reports whether onCompletion said the video was completed.
                if (rewardedResultCallback != null)
                    rewardedResultCallback.result(rewardedCompleted);
                // The reset means a later ad that hides without an onCompletion call reports false
                // rather than the previous ad's result.
                rewardedCompleted = false;

            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                Log.d(TAG, "RewardedListener | onShowFailure | PlacementID: " + placementId);
                // A failed show reports false and leaves rewardedCompleted as it was.
                if (rewardedResultCallback != null)
                    rewardedResultCallback.result(false);
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d(TAG, "RewardedListener | onAvailable | PlacementID: " + placementId);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d(TAG, "RewardedListener | onUnavailable | PlacementID: " + placementId);
            }

            @Override
            public void onCompletion(String placementId, boolean completed) {
                Log.d(TAG, "RewardedListener | onCompletion | PlacementID: " + placementId);
                // The flag is only recorded here, and the result goes out later at onHide.
                rewardedCompleted = completed;
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d(TAG, "RewardedListener | onRequestStart | PlacementID: " + placementId);
            }
        });

    }

    public void showTestSuite(Activity activity) {
        Log.d(TAG, "showTestSuite");

        FairBid.showTestSuite(activity);
    }

    public void loadInterstitialAd(String adId) {
        Log.d(TAG, "loadInterstitialAd: " + adId);

        Interstitial.request(adId);
    }

    public void showInterstitialAd(Activity activity, String adId) {
        Log.d(TAG, "showInterstitialAd: " + adId);

        // If no interstitial is ready, this returns without showing or requesting one.
        if (Interstitial.isAvailable(adId)) {
            Interstitial.show(adId, activity);
        }
    }

    public boolean isInterstitialAdReady(String adId) {
        Log.d(TAG, "isInterstitialAdReady: " + adId);

        return Interstitial.isAvailable(adId);
    }

    public void loadRewardVideoAd(String adId) {
        Log.d(TAG, "loadRewardVideoAd: " + adId);

        // This only starts a request, and isRewardVideoAdReady reports later whether an ad is
        // ready.
        Rewarded.request(adId);
    }

    public void showRewardVideoAd(Activity activity, String adId, AdsBooleanResultCallback rewardedResultCallback) {
        Log.d(TAG, "showRewardVideoAd: " + adId);

        // Stored before the availability check; if no ad is ready the callback is told false at once.
        this.rewardedResultCallback = rewardedResultCallback;

        if (Rewarded.isAvailable(adId)) {
            Rewarded.show(adId, activity);
        } else {
            rewardedResultCallback.result(false);
        }
    }

    public boolean isRewardVideoAdReady(String adId) {
        Log.d(TAG, "isRewardVideoAdReady: " + adId);

        return Rewarded.isAvailable(adId);
    }

}
