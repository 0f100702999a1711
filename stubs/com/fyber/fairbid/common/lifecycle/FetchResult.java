// Stand-in for the FairBid SDK internals (not served here): fetch results and their factory.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Utils;

public class FetchResult {

    public static class Factory {
        public final Utils.Clock clock;

        public Factory(Utils.Clock clock) {
            this.clock = clock;
        }
    }
}
