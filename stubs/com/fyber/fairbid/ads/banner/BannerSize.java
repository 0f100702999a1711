// Stand-in for the FairBid SDK (not served here): banner sizes.
package com.fyber.fairbid.ads.banner;

public enum BannerSize {
    MREC
}
