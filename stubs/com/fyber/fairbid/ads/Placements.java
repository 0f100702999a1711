// Stand-in for the FairBid SDK (not served here): the placements of one ad type; a request makes one
// available, a show plays it to the end.
package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Placements {
    private final Set<String> available = ConcurrentHashMap.newKeySet();
    private final PlacementType type;
    volatile InterstitialListener listener;

    Placements(PlacementType type) {
        this.type = type;
    }

    /**
     * Every request succeeds here, whereas the SDK can call onUnavailable when no ad fills.
     */
    void request(String placementId) {
        available.add(placementId);
        onMainLooper(() -> {
            InterstitialListener l = listener;
            if (l != null) {
                l.onAvailable(placementId);
            }
        });
    }

    boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    void show(String placementId) {
        boolean wasAvailable = available.remove(placementId);
        ImpressionData impressionData = new ImpressionData(type);
        onMainLooper(() -> {
            InterstitialListener l = listener;
            if (l == null) {
                return;
            }
            if (wasAvailable) {
                l.onShow(placementId, impressionData);
                // The reward is always reported as earned here, whereas in the SDK userRewarded
                // can be false.
                if (l instanceof RewardedListener) {
                    ((RewardedListener) l).onCompletion(placementId, true);
                }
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
