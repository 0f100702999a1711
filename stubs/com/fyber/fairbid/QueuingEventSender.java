// Stand-in for the FairBid SDK internals (not served here): sends events through a queue; keeps what it is given.
package com.fyber.fairbid;

import java.util.concurrent.ScheduledExecutorService;

public class QueuingEventSender {
    public final LoggingTaskRunner taskRunner;
    public final ScheduledExecutorService executorService;
    public final ListenerRegistry.Default listenerRegistry;

    public QueuingEventSender(
            LoggingTaskRunner taskRunner,
            ScheduledExecutorService executorService,
            ListenerRegistry.Default listenerRegistry) {
        this.taskRunner = taskRunner;
        this.executorService = executorService;
        this.listenerRegistry = listenerRegistry;
    }
}
