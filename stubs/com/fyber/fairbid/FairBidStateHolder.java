// Stand-in for the FairBid SDK internals (not served here): holds the SDK state.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.FairBidState;

public class FairBidStateHolder implements DataProvider {
    private final FairBidState state;

    public FairBidStateHolder(FairBidState state) {
        this.state = state;
    }

    public FairBidState getState() {
        return state;
    }
}
