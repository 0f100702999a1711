// Stand-in for the FairBid SDK internals (not served here): the common type of whatever adds data to events.
package com.fyber.fairbid;

public interface DataProvider {
}
