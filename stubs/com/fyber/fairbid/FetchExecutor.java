// Stand-in for the FairBid SDK internals (not served here): runs fetches; keeps what it is given.
package com.fyber.fairbid;

public class FetchExecutor {
    public final MainThreadExecutor mainThreadExecutor;
    public final AnalyticsReporter analyticsReporter;

    public FetchExecutor(MainThreadExecutor mainThreadExecutor, AnalyticsReporter analyticsReporter) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.analyticsReporter = analyticsReporter;
    }
}
