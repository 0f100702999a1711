// Stand-in for the FairBid SDK internals (not served here): shared constants.
package com.fyber.fairbid.internal;

public final class Constants {

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDED
    }

    private Constants() {
    }
}
