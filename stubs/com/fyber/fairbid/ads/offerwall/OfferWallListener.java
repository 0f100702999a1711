// Stand-in for the FairBid SDK (not served here): the offer wall listener type.
package com.fyber.fairbid.ads.offerwall;

public interface OfferWallListener {
}
