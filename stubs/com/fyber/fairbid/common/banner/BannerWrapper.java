// Stand-in for the FairBid SDK internals (not served here): what FairBid asks of a network's banner.
package com.fyber.fairbid.common.banner;

import android.view.View;

public interface BannerWrapper {

    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    int getAdHeight();

    int getAdWidth();

    View getRealBannerView();

    boolean isViewAvailable();

    boolean isUsingFullWidth();

    void onBannerAttachedToView();

    boolean canRefresh();

    void setSizeChangeListener(OnSizeChangeListener listener);

    boolean destroyBanner(boolean show);
}
