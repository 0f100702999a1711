// Stand-in for the FairBid SDK (not served here): the offer wall's start options.
package com.fyber.fairbid.ads;

import com.fyber.fairbid.DataProvider;

public class OfferWallStartOptions implements DataProvider {
}
