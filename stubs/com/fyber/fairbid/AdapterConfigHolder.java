// Stand-in for the FairBid SDK internals (not served here): holds the adapters' configuration; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Utils;

public class AdapterConfigHolder implements DataProvider {
    public final AdapterConfigStore store;
    public final Utils.Clock clock;

    public AdapterConfigHolder(AdapterConfigStore store, Utils.Clock clock) {
        this.store = store;
        this.clock = clock;
    }
}
