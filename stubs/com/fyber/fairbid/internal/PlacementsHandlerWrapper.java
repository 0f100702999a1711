// Stand-in for the FairBid SDK internals (not served here): wraps the placements handler; keeps what it is given.
package com.fyber.fairbid.internal;

import com.fyber.fairbid.sdk.placements.PlacementsHandler;

public class PlacementsHandlerWrapper {
    public final PlacementsHandler placementsHandler;

    public PlacementsHandlerWrapper(PlacementsHandler placementsHandler) {
        this.placementsHandler = placementsHandler;
    }
}
