// Stand-in for the FairBid SDK internals (not served here): event data of the offer wall product (the start options may be null); keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;
import com.fyber.fairbid.ads.OfferWallStartOptions;
import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.Utils;

public class OfferWallEventDataProvider implements DataProvider {
    public final Context context;
    public final OfferWallContextProvider contextProvider;
    public final DeviceInfo deviceInfo;
    public final EventTracker eventTracker;
    public final Utils utils;
    public final OfferWallStartOptions startOptions;

    public OfferWallEventDataProvider(
            Context context,
            OfferWallContextProvider contextProvider,
            DeviceInfo deviceInfo,
            EventTracker eventTracker,
            Utils utils,
            OfferWallStartOptions startOptions) {
        this.context = context;
        this.contextProvider = contextProvider;
        this.deviceInfo = deviceInfo;
        this.eventTracker = eventTracker;
        this.utils = utils;
        this.startOptions = startOptions;
    }
}
