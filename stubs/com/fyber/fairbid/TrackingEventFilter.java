// Stand-in for the FairBid SDK internals (not served here): filters tracking events; keeps what it is given.
package com.fyber.fairbid;

public class TrackingEventFilter {
    public TrackingEventFilter() {
    }
}
