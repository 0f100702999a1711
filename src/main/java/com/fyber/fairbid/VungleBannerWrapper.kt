/*
 * Adapts a VungleBanner to the BannerWrapper contract by exposing the banner itself as the view to
 * place, reporting wrap-content size in both directions, rendering the ad once it is attached and
 * destroying it on request.
 */
package com.fyber.fairbid

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import com.vungle.warren.VungleBanner

class VungleBannerWrapper(private val banner: VungleBanner): BannerWrapper {

    override fun getAdHeight(): Int {
        // WRAP_CONTENT is a layout sentinel rather than a pixel size, so the container sizes
        // itself to the banner's measured size.
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getAdWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getRealBannerView(): View {
        return banner
    }

    override fun isViewAvailable(): Boolean {
        return banner != null
    }

    override fun isUsingFullWidth(): Boolean {
        return false
    }

    override fun onBannerAttachedToView() {
        banner.renderAd()
    }

    override fun canRefresh(): Boolean {
        return true
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener) {
    }

    override fun destroyBanner(show: Boolean): Boolean {
        banner.destroyAd()
        return true
    }
}
