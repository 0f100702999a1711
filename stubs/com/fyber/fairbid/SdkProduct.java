// Stand-in for the FairBid SDK internals (not served here): the SDK's products.
package com.fyber.fairbid;

public enum SdkProduct {
    FAIRBID,
    OFFERWALL
}
