// Stand-in for the FairBid SDK internals (not served here): event data of the FairBid product; keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;
import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.Utils;

public class FairBidEventDataProvider implements DataProvider {
    public final Context context;
    public final ContextProvider contextProvider;
    public final DeviceInfo deviceInfo;
    public final EventTracker eventTracker;
    public final Utils utils;
    public final FairBidStateHolder stateHolder;

    public FairBidEventDataProvider(
            Context context,
            ContextProvider contextProvider,
            DeviceInfo deviceInfo,
            EventTracker eventTracker,
            Utils utils,
            FairBidStateHolder stateHolder) {
        this.context = context;
        this.contextProvider = contextProvider;
        this.deviceInfo = deviceInfo;
        this.eventTracker = eventTracker;
        this.utils = utils;
        this.stateHolder = stateHolder;
    }
}
