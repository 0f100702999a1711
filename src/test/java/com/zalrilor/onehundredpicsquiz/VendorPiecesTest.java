/*
 * Exercises the ad SDK classes that ship with the app, calling each one the way its SDK would. It
 * covers the component registry's wiring, the TapjoyAdapter from init through fetch and show, the
 * Vungle banner wrapper, the on-screen ad tracker, and two classes of the ad quality package.
 * Tests that depend on main-thread callbacks advance the main looper's shadow with idle or
 * idleFor. The tracker test instead runs its own single-thread executor and waits on it with
 * drain.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fyber.fairbid.AdapterErrorReason;
import com.fyber.fairbid.AnalyticsReporter;
import com.fyber.fairbid.FairBidEventCallback;
import com.fyber.fairbid.OfferWallEventCallback;
import com.fyber.fairbid.OfferWallHandler;
import com.fyber.fairbid.SdkEventSender;
import com.fyber.fairbid.SdkProduct;
import com.fyber.fairbid.VungleBannerWrapper;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.BannerDisplayResult;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.ErrorDisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker;
import com.fyber.fairbid.internal.ComponentRegistry;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.abstr.AdapterException;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.mediation.adapter.TapjoyAdapter;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.i.hd;
import com.ironsource.adqualitysdk.sdk.i.hf;
import com.ironsource.adqualitysdk.sdk.i.jf;
import com.ironsource.adqualitysdk.sdk.i.ji;
import com.ironsource.adqualitysdk.sdk.i.jk;
import com.tapjoy.Tapjoy;
import com.vungle.warren.VungleBanner;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The ad SDKs' pieces that ship with the app, each called as its SDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class VendorPiecesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow looper lets a test run posted main-thread work and move the looper's clock
     * forward.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());


    @Test
    public void componentRegistryBuildsAndWiresItsComponents() {
        ComponentRegistry registry = ComponentRegistry.instance.getValue();
        // The application context is set before any component is fetched, since the getValue calls
        // below build components that may read it.
        registry.getContextReference().setApplicationContext(app);
        // The startup coordinator needs nearly every component.
        assertNotNull(registry.userSessionRequester.getValue());

        AnalyticsReporter reporter = registry.getAdRequestManager();
        // The test expects a two-way link: the pipeline's listener holds the very reporter that
        // owns the pipeline.
        assertSame(reporter, ((FairBidEventCallback) reporter.productEventTracker.eventPipeline.getListener()).reporter);
        // A single adapter pool is shared: the reporter's deferred component and the placements
        // handler must hold the same instance.
        assertSame(registry.getAdapterPool(), reporter.deferredComponent.getValue());
        assertSame(registry.getAdapterPool(), registry.getPlacementsHandler().adapterPool);
        // Here the advertising id is expected to equal the device's ANDROID_ID setting.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), registry.advertisingIdInfo.getValue().id);

        OfferWallHandler offerWall = registry.offerWallHandler.getValue();
        assertEquals(SdkProduct.OFFERWALL, offerWall.productEventTracker.product);
        assertSame(offerWall.productEventTracker, ((OfferWallEventCallback) offerWall.productEventTracker.eventPipeline.getListener()).productEventTracker);
        // The event sender's data providers must be exactly these four, in this order.
        assertEquals(Arrays.asList(registry.adapterConfigHolder.getValue(), reporter.productEventTracker.eventDataProvider,
            registry.getStateHolder(), offerWall.productEventTracker.eventDataProvider), ((SdkEventSender) registry.getEventSender()).dataProviders);
    }

    @Test
    public void tapjoyAdapterStartsFetchesAndShows() throws Exception {
        ContextReference activities = new ContextReference();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // Tapjoy is expected to take its activity from this reference's foreground activity.
        activities.setForegroundActivity(first);
        TapjoyAdapter adapter = new TapjoyAdapter(app, activities);
        // Without configuration, onInit must throw with NOT_CONFIGURED, and a fetch on the
        // unstarted adapter reports CONFIGURATION_ERROR through its result instead of throwing.
        try {
            adapter.onInit();
            fail();
        } catch (AdapterException e) {
            assertEquals(AdapterErrorReason.NOT_CONFIGURED, e.getReason());
        }
        assertEquals(RequestFailure.CONFIGURATION_ERROR, adapter.performNetworkFetch(new FetchOptions(AdType.REWARDED, "video", null))
            .get().getFetchFailure().getErrorType());

        // The sdk_key entry is what lets onInit succeed, and its value is expected to reach Tapjoy
        // unchanged.
        adapter.setConfiguration(new AdapterConfiguration(Collections.singletonMap("sdk_key", "tapjoy-key")));
        adapter.onInit();
        assertTrue(adapter.isAdapterStarted());
        assertEquals("tapjoy-key", Tapjoy.getSdkKey());
        assertSame(first, Tapjoy.getActivity());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        activities.setForegroundActivity(second);
        // The change of foreground activity reaches Tapjoy only after the main looper runs its
        // posted work.
        looper.idle();
        assertSame(second, Tapjoy.getActivity());

        // An empty placement name fails the same way as an unconfigured adapter, even after start.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, adapter.performNetworkFetch(new FetchOptions(AdType.REWARDED, "", null))
            .get().getFetchFailure().getErrorType());
        CachedAd video = adapter.performNetworkFetch(new FetchOptions(AdType.REWARDED, "video", null)).get().getCachedAd();
        assertTrue(video.isAvailable());
        List<DisplayResult> results = new ArrayList<>();
        AdDisplay shown = video.show();
        // Runnable::run delivers each display result on the calling thread, so results fills as
        // the looper is idled.
        shown.displayEventStream.addListener(results::add, Runnable::run);
        looper.idle();
        assertTrue(shown.rewardListener.get());
        assertTrue(shown.closeListener.get());
        // One show uses up a cached ad: the second show reports NOT_READY, which gives the list
        // SUCCESS then NOT_READY.
        assertFalse(video.isAvailable());
        AdDisplay again = video.show();
        again.displayEventStream.addListener(results::add, Runnable::run);
        looper.idle();
        assertEquals(Arrays.asList(DisplayResult.SUCCESS, DisplayResult.NOT_READY), results);

        // An interstitial completes its close listener but, unlike the rewarded video, not its
        // reward listener.
        AdDisplay interstitial = adapter.performNetworkFetch(new FetchOptions(AdType.INTERSTITIAL, "static", null)).get().getCachedAd().show();
        looper.idle();
        assertTrue(interstitial.closeListener.get());
        assertFalse(interstitial.rewardListener.isDone());
    }

    @Test
    public void vungleBannerWrapperRendersOnAttachAndDestroys() {
        VungleBanner banner = new VungleBanner(app);
        VungleBannerWrapper wrapper = new VungleBannerWrapper(banner);
        assertSame(banner, wrapper.getRealBannerView());
        // Attaching renders the wrapped banner; destroyBanner(false) then reports true and leaves
        // the banner destroyed.
        wrapper.onBannerAttachedToView();
        assertTrue(banner.isRendered());
        assertTrue(wrapper.destroyBanner(false));
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void onScreenAdTrackerFollowsShowsClosesAndBannerDestruction() throws Exception {
        // A single thread runs tasks in submission order, which drain relies on.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        OnScreenAdTracker tracker = new OnScreenAdTracker(executor, "Tapjoy");
        List<String> onScreenRuns = new ArrayList<>();
        // The callbacks are Kotlin-style functions, hence the returned Unit. The list records each
        // time the tracker reports an ad on screen.
        tracker.setOnAdOnScreenCallbacks(Collections.singletonList(() -> {
            onScreenRuns.add("on screen");
            return Unit.INSTANCE;
        }));

        AdDisplay display = AdDisplay.newBuilder().build();
        tracker.startTracking(display, new NetworkModel("Tapjoy", "static", AdType.INTERSTITIAL));
        // With its activity started, displayed set and SUCCESS sent, the interstitial counts as on
        // screen. Tracking is keyed by ad type and instance name, so REWARDED with the same name
        // stays false, and the callback has run once.
        display.activityStarted.set(true);
        display.adDisplayedListener.set(true);
        display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        drain(executor);
        assertTrue(tracker.isInstanceOnScreen(AdType.INTERSTITIAL, "static"));
        assertFalse(tracker.isInstanceOnScreen(AdType.REWARDED, "static"));
        assertEquals(Arrays.asList("on screen"), onScreenRuns);
        display.closeListener.set(true);
        drain(executor);
        assertFalse(tracker.isInstanceOnScreen(AdType.INTERSTITIAL, "static"));

        AdDisplay banner = AdDisplay.newBuilder().build();
        tracker.startTracking(banner, new NetworkModel("Tapjoy", "banner", AdType.BANNER));
        banner.adDisplayedListener.set(true);
        // A display error leaves the shown banner on screen, while a BannerDisplayResult takes it
        // off.
        banner.displayEventStream.sendEvent(new ErrorDisplayResult(new DisplayResult.Error("refresh failed")));
        drain(executor);
        assertTrue(tracker.isInstanceOnScreen(AdType.BANNER, "banner"));
        banner.displayEventStream.sendEvent(new BannerDisplayResult());
        drain(executor);
        assertFalse(tracker.isInstanceOnScreen(AdType.BANNER, "banner"));

        AdDisplay notShown = AdDisplay.newBuilder().build();
        tracker.startTracking(notShown, new NetworkModel("Tapjoy", "video", AdType.REWARDED));
        notShown.activityStarted.set(true);
        // A display whose displayed listener is set to false is not counted as on screen, even
        // though its activity started.
        notShown.adDisplayedListener.set(false);
        drain(executor);
        assertFalse(tracker.isInstanceOnScreen(AdType.REWARDED, "video"));
        // Shutting the executor down lets its thread end with the test.
        executor.shutdown();
    }

    /**
     * Submits an empty task and blocks until it runs. On this single-thread executor, every task
     * queued earlier without a delay has run by then, so the tracker's queued work is done.
     */
    private static void drain(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
    }

    @Test
    public void jiReportsBackgroundAfterAPauseIntoTheBackgroundAndForegroundOnResume() {
        IronSourceAdQuality.getInstance().initialize(app, "adquality-key", new ISAdQualityConfig.Builder().build());
        List<String> seen = new ArrayList<>();
        // The anonymous listener records which of its two callbacks runs, so seen holds the order
        // of the calls.
        ji watcher = new ji(new jf() {
            @Override
            public void ﻛ(Activity activity) {
                seen.add("foreground");
            }

            @Override
            public void ﾒ(Activity activity) {
                seen.add("background");
            }
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A pause that is resumed after 499 ms, followed by another second, is expected to record
        // nothing.
        activity.pause();
        looper.idleFor(Duration.ofMillis(499));
        activity.resume();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.emptyList(), seen);

        // Pausing, stopping and saving state, then waiting 500 ms, is expected to report
        // background. The restart and resume that follow are expected to report foreground.
        activity.pause().stop().saveInstanceState(new Bundle());
        looper.idleFor(Duration.ofMillis(500));
        activity.restart().resume();
        assertEquals(Arrays.asList("background", "foreground"), seen);

        // After the watcher's no-argument method is called, a further pause and one second are
        // expected to add nothing to the two entries.
        watcher.ﻛ();
        activity.pause();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(2, seen.size());
    }

    @Test
    public void jkWrapsAWebViewsClients() {
        WebView webView = new WebView(app);
        List<String> seen = new ArrayList<>();
        // The hook is given a WebViewClient and a WebChromeClient. The test expects the WebView to
        // end up with clients of types hd and hf, and calls on those to reach the clients passed
        // in here.
        jk hook = new jk(webView);
        hook.ﻛ(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                seen.add("page " + url);
            }
        });
        hook.ﻐ(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                seen.add("title " + title);
            }
        });
        assertTrue(hook.ﾒ());
        assertTrue(webView.getWebViewClient() instanceof hd);
        // The hook's no-argument accessor is expected to return the client now installed on the
        // WebView, not the one passed in.
        assertSame(webView.getWebViewClient(), hook.ﻛ());
        assertTrue(webView.getWebChromeClient() instanceof hf);
        webView.getWebViewClient().onPageFinished(webView, "file:///ad.html");
        webView.getWebChromeClient().onReceivedTitle(webView, "Ad");
        assertEquals(Arrays.asList("page file:///ad.html", "title Ad"), seen);

        // Without a WebView, the boolean method is expected to return false even after a client is
        // set.
        jk noView = new jk(null);
        noView.ﻛ(new WebViewClient());
        assertFalse(noView.ﾒ());
    }
}
