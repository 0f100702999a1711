// Stand-in for the FairBid SDK (not served here): why an ad request failed.
package com.fyber.fairbid.ads;

public enum RequestFailure {
    CONFIGURATION_ERROR,
    NO_FILL,
    UNKNOWN
}
