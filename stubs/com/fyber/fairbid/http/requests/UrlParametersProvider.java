// Stand-in for the FairBid SDK internals (not served here): gives the request URL parameters; keeps what it is given.
package com.fyber.fairbid.http.requests;

import com.fyber.fairbid.AdStore;
import com.fyber.fairbid.ContextProvider;
import com.fyber.fairbid.DeviceInfo;
import com.fyber.fairbid.FairBidStateHolder;
import com.fyber.fairbid.NetworkRegistry;
import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.Utils;

public class UrlParametersProvider {
    public final FairBidStateHolder stateHolder;
    public final Utils utils;
    public final AdStore adStore;
    public final DeviceInfo deviceInfo;
    public final ContextProvider contextProvider;
    public final NetworkRegistry networkRegistry;
    public final EventTracker eventTracker;

    public UrlParametersProvider(
            FairBidStateHolder stateHolder,
            Utils utils,
            AdStore adStore,
            DeviceInfo deviceInfo,
            ContextProvider contextProvider,
            NetworkRegistry networkRegistry,
            EventTracker eventTracker) {
        this.stateHolder = stateHolder;
        this.utils = utils;
        this.adStore = adStore;
        this.deviceInfo = deviceInfo;
        this.contextProvider = contextProvider;
        this.networkRegistry = networkRegistry;
        this.eventTracker = eventTracker;
    }
}
