/*
 * A display result flagged as a banner result: the constructor sets the banner flag true, the
 * destroyed flag is fixed at true, and overridden getters expose both.
 */
package com.fyber.fairbid.common.lifecycle;

public final class BannerDisplayResult extends DisplayResult {
    public final boolean bannerResult;

    public final boolean wasBannerDestroyed = true;

    public BannerDisplayResult() {
        super();
        bannerResult = true;
    }

    @Override
    public final boolean isBannerResult() {
        return bannerResult;
    }

    @Override
    public final boolean getWasBannerDestroyed() {
        return wasBannerDestroyed;
    }
}
