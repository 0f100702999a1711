// Stand-in for the FairBid SDK internals (not served here): tracks sessions; keeps what it is given.
package com.fyber.fairbid.internal;

public class SessionTracker {
    public final EventTracker eventTracker;
    public final Utils.Clock clock;

    public SessionTracker(EventTracker eventTracker, Utils.Clock clock) {
        this.eventTracker = eventTracker;
        this.clock = clock;
    }
}
