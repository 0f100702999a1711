// Stand-in for the FairBid SDK internals (not served here): the events of one ad display.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.EventStream;
import com.fyber.fairbid.common.concurrency.SettableFuture;

public class AdDisplay {
    public final SettableFuture<Boolean> activityStarted = SettableFuture.create();
    public final SettableFuture<Boolean> adDisplayedListener = SettableFuture.create();
    public final SettableFuture<Boolean> rewardListener = SettableFuture.create();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();
    public final EventStream<DisplayResult> displayEventStream = new EventStream<>();
    public final EventStream<Boolean> clickEventStream = new EventStream<>();

    private AdDisplay() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public AdDisplay build() {
            return new AdDisplay();
        }
    }
}
