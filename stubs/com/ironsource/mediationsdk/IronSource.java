// Stand-in for the ironSource LevelPlay mediation SDK (not reachable here): ads are made available locally.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public final class IronSource {
    private static final String INTERSTITIAL_UNIT = "interstitial";
    private static final String REWARDED_UNIT = "rewarded_video";

    private static String appKey;
    private static LogListener logListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static volatile boolean interstitialReady;
    private static volatile boolean rewardedAvailable;

    private IronSource() {}

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /** Records the app key, reports the init as complete and makes a rewarded video available. */
    public static void init(Context context, String key, final InitializationListener listener) {
        appKey = key;
        log("init | app key: " + key);
        // Unlike the real SDK, which contacts its servers, this always reports completion, on the
        // main looper, and marks a rewarded video available without any load.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete();
                }
                rewardedAvailable = true;
                if (rewardedListener != null) {
                    rewardedListener.onAdAvailable(new AdInfo(REWARDED_UNIT));
                }
            }
        });
    }

    public static void loadInterstitial() {
        log("loadInterstitial");
        // Every load succeeds; onAdLoadFailed is never called, unlike the real SDK, which reports
        // load failures.
        post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                if (interstitialListener != null) {
                    interstitialListener.onAdReady(new AdInfo(INTERSTITIAL_UNIT));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        log("showInterstitial | ready: " + interstitialReady);
        final LevelPlayInterstitialListener listener = interstitialListener;
        final AdInfo adInfo = new AdInfo(INTERSTITIAL_UNIT);
        if (!interstitialReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_AD, "No interstitial is ready"), adInfo);
                    }
                }
            });
            return;
        }
        interstitialReady = false;
        // No ad is displayed: opened, show-succeeded and closed fire back to back, where the real
        // SDK closes only when the user dismisses the ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                    listener.onAdShowSucceeded(adInfo);
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        log("showRewardedVideo | available: " + rewardedAvailable);
        final LevelPlayRewardedVideoListener listener = rewardedListener;
        final AdInfo adInfo = new AdInfo(REWARDED_UNIT);
        if (!rewardedAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_AD, "No rewarded video is available"), adInfo);
                    }
                }
            });
            return;
        }
        rewardedAvailable = false;
        // The reward is granted every time with no video played; the real SDK rewards only a video
        // that was watched.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                    listener.onAdRewarded(new Placement(REWARDED_UNIT), adInfo);
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    /** Nothing here depends on the activity's state; the calls are only logged. */
    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    private static void log(String message) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(IronSourceLogger.IronSourceTag.API, message, 1);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
