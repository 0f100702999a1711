// Stand-in for the FairBid SDK internals (not served here): the SDK state; keeps what it is given.
package com.fyber.fairbid.internal;

import com.fyber.fairbid.SdkStartStatus;

public class FairBidState {
    public final SdkStartStatus startStatus;
    public final Utils utils;

    public FairBidState(SdkStartStatus startStatus, Utils utils) {
        this.startStatus = startStatus;
        this.utils = utils;
    }
}
