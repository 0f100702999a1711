// Stand-in for the FairBid SDK internals (not served here): the SDK's start status; keeps what it is given.
package com.fyber.fairbid;

public class SdkStartStatus {
    public SdkStartStatus() {
    }
}
