// Stand-in for the Amazon APS SDK's bid callback (not reachable here).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
