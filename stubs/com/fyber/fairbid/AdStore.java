// Stand-in for the FairBid SDK internals (not served here): the ad store type.
package com.fyber.fairbid;

public interface AdStore {
}
