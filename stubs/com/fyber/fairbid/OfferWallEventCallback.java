// Stand-in for the FairBid SDK internals (not served here): the offer wall product's event pipeline listener; keeps what it is given.
package com.fyber.fairbid;

public class OfferWallEventCallback implements EventPipeline.Listener {
    public final ProductEventTracker productEventTracker;

    public OfferWallEventCallback(ProductEventTracker productEventTracker) {
        this.productEventTracker = productEventTracker;
    }
}
