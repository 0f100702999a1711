// Stand-in for the FairBid SDK internals (not served here): the FairBid product's event pipeline listener; keeps what it is given.
package com.fyber.fairbid;

public class FairBidEventCallback implements EventPipeline.Listener {
    public final AnalyticsReporter reporter;

    public FairBidEventCallback(AnalyticsReporter reporter) {
        this.reporter = reporter;
    }
}
