// Stand-in for the FairBid SDK internals (not served here): tracks events; keeps what it is given.
package com.fyber.fairbid.internal;

import android.content.Context;

public class EventTracker {
    public final Context context;
    public final Utils.Clock clock;

    public EventTracker(Context context, Utils.Clock clock) {
        this.context = context;
        this.clock = clock;
    }
}
