// Stand-in for the FairBid SDK internals (not served here): sends SDK events with the data of its providers.
package com.fyber.fairbid;

public interface EventSender {
    void addDataProvider(DataProvider provider);
}
