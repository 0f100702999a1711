// Stand-in for the FairBid SDK internals (not served here): coordinates fetches; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Utils;
import java.util.concurrent.ScheduledExecutorService;

public class FetchCoordinator {
    public final ScheduledExecutorService executorService;
    public final Utils.Clock clock;

    public FetchCoordinator(ScheduledExecutorService executorService, Utils.Clock clock) {
        this.executorService = executorService;
        this.clock = clock;
    }
}
