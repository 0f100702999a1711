/*
 * Tracks which ads for one network are on screen, keyed by NetworkModel. startTracking hooks
 * listeners onto an AdDisplay: an activity start or a displayed=true event adds the model, while a
 * close, a displayed=false event or a banner-destroyed result removes it. Each add also runs the
 * pending onAdOnScreenCallbacks and then clears them, so callers queue one-shot work for the next
 * time an ad appears. All listeners run on the given executor, and the copy-on-write set lets
 * isInstanceOnScreen read it from other threads.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ScheduledExecutorService

internal class OnScreenAdTracker(
    private val executorService: ScheduledExecutorService,
    private val networkToTrack: String
) {
    /**
     * Set semantics mean a model added by both activityStarted and adDisplayedListener is held
     * once, so a single removal clears it.
     */
    private val adsOnScreen: CopyOnWriteArraySet<NetworkModel> = CopyOnWriteArraySet()

    /**
     * One-shot callbacks, replaced as a whole rather than mutated, and reset to empty after they
     * fire.
     */
    var onAdOnScreenCallbacks: List<() -> Unit> = emptyList()

    fun startTracking(adDisplay: AdDisplay, networkModel: NetworkModel) {
        registerShowListeners(adDisplay, networkModel)

        adDisplay.closeListener.addListener({ _, _ ->
            Logger.debug("OnScreenAdTracker - close event received for ($networkToTrack). Current ads on screen: $adsOnScreen. Removing ${networkModel.instanceId}")
            adsOnScreen.remove(networkModel)
            Logger.debug("OnScreenAdTracker - ads on screen for ($networkToTrack) after close event: $adsOnScreen")
        }, executorService)

        adDisplay.displayEventStream.addListener({ result ->
            Logger.debug("OnScreenAdTracker - event $result from display event stream received for ($networkToTrack). Processing only if it's 'wasBannerDestroyed' -? ${result.wasBannerDestroyed}")
            // Only banner destruction removes the ad here; other display results are ignored by
            // this tracker.
            if (result.wasBannerDestroyed) {
                adsOnScreen.remove(networkModel)
                Logger.debug("OnScreenAdTracker - ads on screen for ($networkToTrack) after 'wasBannerDestroyed'' event: $adsOnScreen")
            }
        }, executorService)
    }

    private fun registerShowListeners(display: AdDisplay, model: NetworkModel) {
        display.activityStarted.addListener(
            { _, _ ->
                Logger.debug("OnScreenAdTracker - activityStarted for ($networkToTrack). Current ads on screen: $adsOnScreen")
                adsOnScreen.add(model)
                Logger.debug("OnScreenAdTracker - ads on screen for ($networkToTrack) after activityStarted: $adsOnScreen")

                Logger.debug("OnScreenAdTracker - running runOnAdOnScreenCallbacks callbacks for network $networkToTrack")
                onAdOnScreenCallbacks.forEach { it() }
                // Clearing right after running means a later show event runs nothing unless new
                // callbacks were assigned in between.
                onAdOnScreenCallbacks = emptyList()
            },
            executorService
        )

        display.adDisplayedListener.addListener({
                                                    displayed,
                                                    _ ->

            Logger.debug("OnScreenAdTracker - adDisplayedListener event with value $displayed received for ($networkToTrack). Current ads on screen: $adsOnScreen")
            // Comparing against true treats a null value like false, so a null event removes the
            // model.
            if (true == displayed) {
                // Ad should be on the screen
                Logger.debug("OnScreenAdTracker - adding ${model.instanceId} to ads on screen")
                adsOnScreen.add(model)

                Logger.debug("OnScreenAdTracker - running runOnAdOnScreenCallbacks callbacks for network $networkToTrack")
                onAdOnScreenCallbacks.forEach { it() }
                onAdOnScreenCallbacks = emptyList()
            } else {
                // Ad should not be on the screen
                Logger.debug("OnScreenAdTracker - removing ${model.instanceId} from ads on screen")
                adsOnScreen.remove(model)
            }
            Logger.debug("OnScreenAdTracker - ads on screen for ($networkToTrack) after adDisplayedListener event with value $displayed: $adsOnScreen")
        }, executorService)
    }

    fun isInstanceOnScreen(adType: Constants.AdType, instanceId: String): Boolean {
        // Instance id and ad type must both match, so the same instance id shown as another ad
        // type does not count.
        val areAdsOnScreen = adsOnScreen.any {
            it.instanceId == instanceId && it.adType == adType
        }
        Logger.debug("OnScreenAdTracker - isInstanceOnScreen? (instanceId: $instanceId, adType $adType) from networkToTrack: $networkToTrack -> $areAdsOnScreen")
        return areAdsOnScreen
    }
}
