// Stand-in for the FairBid SDK internals (not served here): gives the offer wall its context (the start options may be null); keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.ads.OfferWallStartOptions;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.ContextReference;

public class OfferWallContextProvider {
    public final ContextReference contextReference;
    public final ActivityProvider activityProvider;
    public final OfferWallStartOptions startOptions;
    public final FairBidStateHolder stateHolder;
    public final ApplicationInfoReader applicationInfoReader;

    public OfferWallContextProvider(
            ContextReference contextReference,
            ActivityProvider activityProvider,
            OfferWallStartOptions startOptions,
            FairBidStateHolder stateHolder,
            ApplicationInfoReader applicationInfoReader) {
        this.contextReference = contextReference;
        this.activityProvider = activityProvider;
        this.startOptions = startOptions;
        this.stateHolder = stateHolder;
        this.applicationInfoReader = applicationInfoReader;
    }
}
