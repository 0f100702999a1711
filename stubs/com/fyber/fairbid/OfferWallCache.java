// Stand-in for the FairBid SDK internals (not served here): the offer wall cache; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Utils;

public class OfferWallCache {
    public final Utils.Clock clock;

    public OfferWallCache(Utils.Clock clock) {
        this.clock = clock;
    }
}
