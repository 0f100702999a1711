// Stand-in for the FairBid SDK (not served here): the virtual currency listener type.
package com.fyber.fairbid.ads.offerwall;

public interface VirtualCurrencyListener {
}
