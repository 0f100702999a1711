// Stand-in for the Amazon APS SDK's bid response (not reachable here): the sizes asked for and their price point.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> adSizes;
    private final String pricePoint;

    DTBAdResponse(List<DTBAdSize> adSizes, String pricePoint) {
        this.adSizes = Collections.unmodifiableList(adSizes);
        this.pricePoint = pricePoint;
    }

    List<DTBAdSize> getAdSizes() {
        return adSizes;
    }

    String getPricePoint() {
        return pricePoint;
    }
}
