// Stand-in for the FairBid SDK internals (not served here): loads the placements; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.FairBidState;
import com.fyber.fairbid.internal.PlacementsHandlerWrapper;
import java.util.concurrent.ScheduledExecutorService;

public class PlacementsLoader {
    public final FairBidState state;
    public final ScheduledExecutorService executorService;
    public final ContextReference contextReference;
    public final PlacementsHandlerWrapper placementsHandlerWrapper;

    public PlacementsLoader(
            FairBidState state,
            ScheduledExecutorService executorService,
            ContextReference contextReference,
            PlacementsHandlerWrapper placementsHandlerWrapper) {
        this.state = state;
        this.executorService = executorService;
        this.contextReference = contextReference;
        this.placementsHandlerWrapper = placementsHandlerWrapper;
    }
}
