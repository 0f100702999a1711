// Stand-in for the FairBid SDK internals (not served here): handles the offer wall; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Utils;

public class OfferWallHandler {
    public final ProductEventTracker productEventTracker;
    public final AnalyticsEvent.Factory eventFactory;
    public final EventReporter eventReporter;
    public final Utils.Clock clock;

    public OfferWallHandler(
            ProductEventTracker productEventTracker,
            AnalyticsEvent.Factory eventFactory,
            EventReporter eventReporter,
            Utils.Clock clock) {
        this.productEventTracker = productEventTracker;
        this.eventFactory = eventFactory;
        this.eventReporter = eventReporter;
        this.clock = clock;
    }
}
