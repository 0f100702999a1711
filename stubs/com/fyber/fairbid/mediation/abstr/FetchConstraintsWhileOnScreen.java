// Stand-in for the FairBid SDK internals (not served here): what may be fetched while a network's ad is on screen.
package com.fyber.fairbid.mediation.abstr;

public enum FetchConstraintsWhileOnScreen {
    NONE
}
