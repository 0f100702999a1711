// Stand-in for the FairBid SDK internals (not served here): a fetched ad, ready to show.
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;

public interface CachedAd {
    boolean isAvailable();

    AdDisplay show();
}
