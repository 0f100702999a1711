// Stand-in for the FairBid SDK internals (not served here): runs fetches; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Utils;
import java.util.concurrent.ScheduledExecutorService;

public class FetchRunner {
    public final AnalyticsReporter analyticsReporter;
    public final ScheduledExecutorService executorService;
    public final Utils.Clock clock;

    public FetchRunner(
            AnalyticsReporter analyticsReporter,
            ScheduledExecutorService executorService,
            Utils.Clock clock) {
        this.analyticsReporter = analyticsReporter;
        this.executorService = executorService;
        this.clock = clock;
    }
}
