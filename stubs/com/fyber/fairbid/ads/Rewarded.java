// Stand-in for the FairBid SDK (not served here): a request makes a placement available, a show plays it to the end.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Rewarded {
    private static final Set<String> available = ConcurrentHashMap.newKeySet();
    private static volatile RewardedListener listener;

    private Rewarded() {
    }

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static void request(String placementId) {
        available.add(placementId);
        onMainLooper(() -> {
            RewardedListener l = listener;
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
        ImpressionData impressionData = new ImpressionData(PlacementType.REWARDED);
        onMainLooper(() -> {
            RewardedListener l = listener;
            if (l == null) {
                return;
            }
            if (wasAvailable) {
                l.onShow(placementId, impressionData);
                l.onCompletion(placementId, true);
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
