// Stand-in for the FairBid SDK internals (not served here): one mediation request.
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.ads.banner.InternalBannerOptions;
import com.fyber.fairbid.internal.Constants;

public class MediationRequest {
    private final Constants.AdType adType;
    private final InternalBannerOptions internalBannerOptions;

    public MediationRequest(Constants.AdType adType, InternalBannerOptions internalBannerOptions) {
        this.adType = adType;
        this.internalBannerOptions = internalBannerOptions;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    /** Null for requests that are not banners. */
    public InternalBannerOptions getInternalBannerOptions() {
        return internalBannerOptions;
    }
}
