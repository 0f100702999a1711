// Stand-in for the FairBid SDK's Amazon APS adapter (not served here): keeps the slot loader and the bids set per slot.
package com.fyber.fairbid.adapters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class APSAdapter {

    public interface SlotLoader {
        void loadAPSBannerSlot(String slotUUID, int width, int height);

        void loadAPSInterstitialSlot(String slotUUID);

        void loadAPSRewardedSlot(String slotUUID);
    }

    private static volatile SlotLoader slotLoader;
    private static final Map<String, String> pricePoints = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> bidInfos = Collections.synchronizedMap(new HashMap<>());

    private APSAdapter() {
    }

    public static void setSlotLoader(SlotLoader loader) {
        slotLoader = loader;
    }

    public static SlotLoader getSlotLoader() {
        return slotLoader;
    }

    public static void setBidInfo(String slotUUID, String pricePoint, String bidInfo) {
        pricePoints.put(slotUUID, pricePoint);
        bidInfos.put(slotUUID, bidInfo);
    }

    public static String getPricePoint(String slotUUID) {
        return pricePoints.get(slotUUID);
    }

    public static String getBidInfo(String slotUUID) {
        return bidInfos.get(slotUUID);
    }
}
