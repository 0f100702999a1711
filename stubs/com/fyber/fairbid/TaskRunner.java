// Stand-in for the FairBid SDK internals (not served here): runs tasks on an executor; keeps what it is given.
package com.fyber.fairbid;

import java.util.concurrent.ScheduledExecutorService;

public class TaskRunner {
    public final ScheduledExecutorService executorService;

    public TaskRunner(ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }
}
