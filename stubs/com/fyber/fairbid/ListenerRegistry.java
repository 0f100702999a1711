// Stand-in for the FairBid SDK internals (not served here): the listener registry and its default kind.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;

import java.util.concurrent.ScheduledExecutorService;

public interface ListenerRegistry {

    class Default implements ListenerRegistry {
        public final ContextReference contextReference;
        public final ScheduledExecutorService executorService;

        public Default(ContextReference contextReference, ScheduledExecutorService executorService) {
            this.contextReference = contextReference;
            this.executorService = executorService;
        }
    }
}
