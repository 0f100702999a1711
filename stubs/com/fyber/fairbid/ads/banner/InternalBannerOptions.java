// Stand-in for the FairBid SDK internals (not served here): the banner options of a request.
package com.fyber.fairbid.ads.banner;

public class InternalBannerOptions {
    private final BannerSize bannerSize;

    public InternalBannerOptions(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }
}
