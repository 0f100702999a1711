// Stand-in for the FairBid SDK internals (not served here): the ad store over the event and session trackers; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.SessionTracker;

public class DefaultAdStore implements AdStore {
    public final EventTracker eventTracker;
    public final SessionTracker sessionTracker;

    public DefaultAdStore(EventTracker eventTracker, SessionTracker sessionTracker) {
        this.eventTracker = eventTracker;
        this.sessionTracker = sessionTracker;
    }
}
