// Stand-in for the Amazon APS SDK's bid request (not reachable here): answers locally with a response for the sizes set.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest() {}

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        if (adSizes != null) {
            sizes.addAll(Arrays.asList(adSizes));
        }
    }

    /**
     * Answers on the main looper: onFailure when the SDK has not been registered or no size is
     * set, otherwise onSuccess with a response for the sizes. No bidder answers here, so the
     * response carries no price point.
     */
    public void loadAd(final DTBAdCallback callback) {
        final boolean initialised = AdRegistration.isInitialized();
        final List<DTBAdSize> requested = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!initialised) {
                    callback.onFailure(new AdError("AdRegistration has not been initialised"));
                } else if (requested.isEmpty()) {
                    callback.onFailure(new AdError("No ad size was set"));
                } else {
                    callback.onSuccess(new DTBAdResponse(requested, ""));
                }
            }
        });
    }
}
