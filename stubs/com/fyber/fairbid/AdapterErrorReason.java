// Stand-in for the FairBid SDK internals (not served here): why an adapter could not start.
package com.fyber.fairbid;

public enum AdapterErrorReason {
    NOT_CONFIGURED
}
