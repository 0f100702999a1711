// Stand-in for the FairBid SDK internals (not served here): runs mediation requests; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import java.util.concurrent.ScheduledExecutorService;

public class MediationRequestExecutor {
    public final MainThreadExecutor mainThreadExecutor;
    public final ScheduledExecutorService executorService;
    public final ContextReference contextReference;
    public final EndpointHolder endpointHolder;

    public MediationRequestExecutor(
            MainThreadExecutor mainThreadExecutor,
            ScheduledExecutorService executorService,
            ContextReference contextReference,
            EndpointHolder endpointHolder) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.executorService = executorService;
        this.contextReference = contextReference;
        this.endpointHolder = endpointHolder;
    }
}
