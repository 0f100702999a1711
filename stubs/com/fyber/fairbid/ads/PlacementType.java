// Stand-in for the FairBid SDK (not served here): the kinds of placement.
package com.fyber.fairbid.ads;

public enum PlacementType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
