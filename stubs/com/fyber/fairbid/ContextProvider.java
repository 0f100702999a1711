// Stand-in for the FairBid SDK internals (not served here): gives the current context; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.ContextReference;

public class ContextProvider {
    public final ContextReference contextReference;
    public final ActivityProvider activityProvider;
    public final FairBidStateHolder stateHolder;
    public final ApplicationInfoReader applicationInfoReader;

    public ContextProvider(
            ContextReference contextReference,
            ActivityProvider activityProvider,
            FairBidStateHolder stateHolder,
            ApplicationInfoReader applicationInfoReader) {
        this.contextReference = contextReference;
        this.activityProvider = activityProvider;
        this.stateHolder = stateHolder;
        this.applicationInfoReader = applicationInfoReader;
    }
}
