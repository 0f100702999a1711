// Stand-in for the Amazon APS SDK's utilities (not reachable here): reads the price point and bid info from a response.
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {}

    public static String getPricePoint(DTBAdResponse response) {
        return response != null ? response.getPricePoint() : "";
    }

    /** The slots of the response, each as "slotUUID:WIDTHxHEIGHT", joined by ",". */
    public static String getBidInfo(DTBAdResponse response) {
        if (response == null) {
            return "";
        }
        StringBuilder info = new StringBuilder();
        for (DTBAdSize size : response.getAdSizes()) {
            if (info.length() > 0) {
                info.append(',');
            }
            info.append(size.getSlotUUID()).append(':').append(size.getWidth()).append('x').append(size.getHeight());
        }
        return info.toString();
    }
}
