// Stand-in for the FairBid SDK (not served here): a request makes a placement available, a show plays it.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Interstitial {
    private static final Set<String> available = ConcurrentHashMap.newKeySet();
    private static volatile InterstitialListener listener;

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void request(String placementId) {
        available.add(placementId);
        onMainLooper(() -> {
            InterstitialListener l = listener;
            if (l != null) {
                l.onAvailable(placementId);
            }
        });
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    public static void show(String placementId, Activity activity) {
        boolean wasAvailable = available.remove(placementId);
        ImpressionData impressionData = new ImpressionData(PlacementType.INTERSTITIAL);
        onMainLooper(() -> {
            InterstitialListener l = listener;
            if (l == null) {
                return;
            }
            if (wasAvailable) {
                l.onShow(placementId, impressionData);
                l.onHide(placementId);
            } else {
                l.onShowFailure(placementId, impressionData);
            }
        });
    }

    private static void onMainLooper(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
