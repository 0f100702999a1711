/*
 * Connects the Tapjoy SDK to the mediation layer for interstitial and rewarded ads, including
 * programmatic bids. onInit applies privacy settings and starts an asynchronous connect, and
 * ConnectListener then marks the adapter started or failed, tracks the foreground activity and
 * caches the user token. performNetworkFetch needs a live connection: it wraps the fetch future in
 * a PlacementAd, attaches a listener chosen by ad type, adds any auction data from the bid markup
 * and requests content. The listener completes that future and later reports display events to the
 * AdDisplay that PlacementAd.show creates.
 */
package com.fyber.fairbid.sdk.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.fairbid.AdapterErrorReason;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerSize;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.AdapterException;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.user.UserInfo;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TapjoyAdapter extends NetworkAdapter implements ProgrammaticNetworkAdapter {

    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    /**
     * Set by onInit from the sdk_key configuration value and later sent in programmatic session
     * info.
     */
    public String sdkKey;
    /**
     * Read from Tapjoy after connecting or on a session-info request; it stays null while each
     * lookup throws or returns null, so later calls retry.
     */
    public String userToken;

    /**
     * Wraps the calls into the Tapjoy SDK.
     */
    public final Guard guard;

    /**
     * The Guard is built here, so every method that goes through it works from construction on,
     * before onInit.
     */
    public TapjoyAdapter(Context context, ActivityProvider activityProvider) {
        super(context, activityProvider);
        guard = new Guard();
    }

    @Override
    public final Network getNetwork() {
        return Network.TAPJOY;
    }

    @Override
    public final EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Only rewarded and interstitial are offered, and the programmatic set below is the same.
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public final String getMinimumSupportedVersion() {
        return "12.10.0";
    }

    @Override
    public final String getMarketingVersion() {
        // The version comes from the Tapjoy SDK at runtime and also appears in the privacy log
        // lines below.
        return guard.getVersion();
    }

    @Override
    public final int getIconResource() {
        return R.drawable.fb_ic_network_tapjoy;
    }

    @Override
    public final int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_name;
    }

    @Override
    public final boolean isOnBoard() {
        return guard.isOnBoard();
    }

    @Override
    public final boolean areCredentialsAvailable() {
        // Credentials count as present whenever sdk_key is not empty; onInit checks again and
        // throws when it is empty.
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public final List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public final List<String> getActivities() {
        return Arrays.asList("com.tapjoy.TJAdUnitActivity", "com.tapjoy.TJContentActivity");
    }

    @Override
    public final List<String> getPermissions() {
        return Arrays.asList("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET");
    }

    @Override
    public final boolean isAdapterStartAsync() {
        // Start is asynchronous: onInit only begins the connection, and ConnectListener later
        // reports started or failed.
        return true;
    }

    @Override
    public final void onInit() throws AdapterException {
        // A missing or empty key aborts init with NOT_CONFIGURED before any Tapjoy call is made.
        sdkKey = getConfiguration().getValue("sdk_key");

        if (TextUtils.isEmpty(sdkKey)) {
            throw new AdapterException(AdapterErrorReason.NOT_CONFIGURED, "No SDK Key for Tapjoy");
        }

        // For a child user the below-consent-age flag is set before connecting; nothing is changed
        // for other users.
        if (UserInfo.isChild()) {
            TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
            Logger.debug("TapjoyAdapter - setting COPPA flag with the value of true");
            privacyPolicy.setBelowConsentAge(true);
        }

        // When the inherited advertising-id flag is set, Tapjoy is told to opt out of the
        // advertising ID before the connection starts.
        if (isAdvertisingIdDisabled) {
            Tapjoy.optOutAdvertisingID(context, true);
        }

        // initialize Tapjoy with connection listener
        Hashtable<String, Object> tapjoyConnectFlags = new Hashtable<>();

        // Tapjoy logging follows the adapter logger: the connect flag and the SDK debug switch are
        // both turned on only when logging is enabled.
        if (Logger.isEnabled()) {
            tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            guard.setDebugEnabled(true);
        }

        // The outcome arrives later through ConnectListener; fetches are rejected for as long as
        // guard.isConnected reports false.
        guard.connect(context, sdkKey, tapjoyConnectFlags, new ConnectListener());
    }

    @Override
    public final SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();

        // The ad type picks the listener: rewarded gets VideoPlacementListener, which tracks video
        // completion for the reward, and interstitial gets PlacementListener.
        boolean isRewarded = fetchOptions.getAdType() == Constants.AdType.REWARDED;
        String placementName = fetchOptions.getNetworkInstanceId();
        PMNAd pmnAd = fetchOptions.getPmnAd();

        // Early failures complete the future at once and return it, so callers always receive a
        // completed or pending future and never an exception.
        if (!guard.isConnected()) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return fetchResult;
        }

        if (TextUtils.isEmpty(placementName)) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return fetchResult;
        }

        // PlacementAd holds fetchResult itself, so the future returned at the end is the one the
        // listener callbacks complete.
        PlacementAd placementAd = new PlacementAd(fetchResult, pmnAd, isRewarded);

        TJPlacement tjPlacement = guard.getPlacement(
                placementName,
                isRewarded ? new VideoPlacementListener(placementAd) : new PlacementListener(placementAd)
        );

        tjPlacement.setMediationName("heyzap");
        tjPlacement.setAdapterVersion("1.0");

        // Auction data is built only when bid markup parses as JSON with non-empty id and
        // ext_data; for example {"id":"a1","ext_data":"x"} gives a two-entry map, and otherwise
        // the placement is requested without it.
        HashMap<String, String> auctionData = null;
        if (pmnAd != null) {
            String auctionDataJson = pmnAd.getMarkup();
            JSONObject json = null;
            // Null or malformed markup throws here; the catch swallows it, json stays null and
            // auction data is skipped.
            try {
                json = new JSONObject(auctionDataJson);
            } catch (Throwable ignored) {
            }

            if (json != null) {
                // optString returns an empty string for a missing key, which the isEmpty check
                // below then rejects.
                String id = json.optString("id");
                String extData = json.optString("ext_data");

                if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(id)) {
                    auctionData = new HashMap<>();
                    auctionData.put("id", id);
                    auctionData.put("ext_data", extData);
                }
            }
        }

        if (auctionData != null) {
            tjPlacement.setAuctionData(auctionData);
        }

        // The result arrives through the listener callbacks, so this method returns the pending
        // future without waiting.
        tjPlacement.requestContent();

        return placementAd.future;
    }

    @Override
    public final FetchConstraintsWhileOnScreen programmaticFetchConstraintsWhileShowing() {
        return FetchConstraintsWhileOnScreen.NONE;
    }

    @Override
    public final boolean supportsProgrammatic(String networkInstanceId, MediationRequest mediationRequest) {
        Constants.AdType adType = mediationRequest.getAdType();

        // All three checks must pass: the ad type is a programmatic capability, the placements
        // handler marks this instance programmatic, and a banner request is either not MREC or
        // MREC is supported.
        return getAllProgrammaticAdTypeCapabilities().contains(adType)
                && placementsHandler.isInstanceProgrammatic(getCanonicalName(), networkInstanceId)
                && (adType != Constants.AdType.BANNER || !(mediationRequest.getInternalBannerOptions().getBannerSize() == BannerSize.MREC) || isMRECSupported());
    }

    @Override
    public final EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public final ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel, MediationRequest mediationRequest) {
        // The token lookup is retried here if the lookup after connecting failed or gave null; a
        // throw is ignored and the session info then carries a null token.
        if (userToken == null) {
            try {
                userToken = guard.getUserToken();
            } catch (Throwable ignore) {
            }
        }

        // Session info exists only for a model with a non-empty instance id and pairs its name
        // with the SDK key and the token; otherwise the method returns null.
        if (!TextUtils.isEmpty(networkModel.getInstanceId())) {
            return new ProgrammaticSessionInfo(networkModel.getName(), sdkKey, userToken);
        } else {
            return null;
        }
    }

    @Override
    public final void muteAdsOnStart(boolean muteAdsOnStart) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", getMarketingVersion(),
                gdprConsent));
        guard.setGDPRConsent(gdprConsent);
    }

    @Override
    public final void setCcpaString(String ccpaString) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with CCPA String = %s", getMarketingVersion(),
                ccpaString));
        guard.setCCPAString(ccpaString);
    }

    /**
     * Turns the outcome of the connect begun in onInit into the adapter's started or failed state.
     */
    public final class ConnectListener implements TJConnectListener {

        @Override
        public void onConnectSuccess() {

            // Tapjoy is given the current foreground activity, if there is one, before the adapter
            // is marked started.
            Activity activity = activityProvider.getForegroundActivity();
            if (activity != null) {
                Tapjoy.setActivity(activity);
            }

            setAdapterStarted();

            // Later foreground changes are passed to Tapjoy on the UI thread; a null current
            // activity leaves the previous one set.
            activityProvider.addActivityListener((oldActivity, currentActivity) -> {
                if (currentActivity != null) {
                    uiThreadExecutorService.submit(() -> Tapjoy.setActivity(currentActivity));
                }
            });

            // The token is cached for programmatic session info; a failure here is ignored and
            // getProgrammaticSessionInfo retries it.
            if (userToken == null) {
                try {
                    userToken = guard.getUserToken();
                } catch (Throwable ignore) {
                }
            }
        }

        @Override
        public void onConnectFailure() {
            setAdapterFailedToStart(new Exception("Tapjoy SDK connection failed."));
        }
    }

    /**
     * The fetched Tapjoy ad returned in a successful fetch result. The listener's onContentReady
     * sets placement, show sets display, and the listener callbacks read both.
     */
    public final class PlacementAd implements CachedAd {
        public final PMNAd pmnAd;
        public final SettableFuture<DisplayableFetchResult> future;
        public TJPlacement placement;
        public AdDisplay display;

        public PlacementAd(SettableFuture<DisplayableFetchResult> future, PMNAd pmnAd, boolean isVideo) {
            this.future = future;
            this.pmnAd = pmnAd;
        }

        @Override
        public final boolean isAvailable() {
            // Delegates to the placement's readiness; onContentReady stores the placement before
            // this object is returned in a fetch result.
            return placement.isContentReady();
        }

        @Override
        public final AdDisplay show() {
            // Each call makes a new AdDisplay and returns it at once, so listener callbacks report
            // to the latest one while the show itself runs later on the UI thread.
            display = AdDisplay.newBuilder().build();

            uiThreadExecutorService.submit(this::showIfReady);
            return display;
        }

        private void showIfReady() {
            // A null placement, or content that is no longer ready, yields NOT_READY instead of a
            // show; on success, SUCCESS comes later from onContentShow.
            if (placement == null) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Tapjoy ad is null. Load the ad first.");
                return;
            }

            if (!placement.isContentReady()) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("No content available for Tapjoy. Ad will not be displayed.");
                return;
            }

            placement.showContent();
        }
    }

    /**
     * Interstitial callbacks: fetch outcomes go to the PlacementAd's future, and display events go
     * to its current AdDisplay.
     */
    public final class PlacementListener implements TJPlacementListener {

        public final PlacementAd cachedAd;

        public PlacementListener(final PlacementAd cachedAd) {
            this.cachedAd = cachedAd;
        }

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // A successful request with no available content counts as no fill; when content is
            // available, onContentReady completes the future instead.
            if (!tjPlacement.isContentAvailable()) {
                cachedAd.future.set(
                        new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No content available"))
                );
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            // Every request failure maps to UNKNOWN and carries Tapjoy's error message.
            cachedAd.future.set(
                    new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, tjError.message))
            );
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            // The placement is stored before the future completes, so isAvailable and show can use
            // it as soon as the result is seen.
            cachedAd.placement = tjPlacement;
            cachedAd.future.set(new DisplayableFetchResult(cachedAd));
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            // display is set only by show, so these display callbacks require show to have been
            // called first.
            cachedAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            // Dismissal completes the close listener with true; interstitials report no reward.
            cachedAd.display.closeListener.set(true);
        }

        /**
         * Purchase and reward requests from Tapjoy are ignored by both listeners.
         */
        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            cachedAd.display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * The rewarded variant handles fetches the same way and registers itself as Tapjoy's video
     * listener only while content is on screen, using the completion flag to decide the reward.
     */
    public final class VideoPlacementListener implements TJPlacementListener, TJVideoListener {

        public final PlacementAd cachedAd;
        /**
         * Set by onVideoComplete and reset on dismissal, so each showing starts at false.
         */
        public boolean videoCompleted = false;

        public VideoPlacementListener(final PlacementAd cachedAd) {
            this.cachedAd = cachedAd;
        }

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            if (!tjPlacement.isContentAvailable()) {
                cachedAd.future.set(
                        new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No content available"))
                );
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            cachedAd.future.set(
                    new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, tjError.message))
            );
            Logger.debug("TapjoyAdapter: onRequestFailure called. PMN = " + cachedAd.pmnAd);

        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            cachedAd.placement = tjPlacement;
            cachedAd.future.set(new DisplayableFetchResult(cachedAd));
            Logger.debug("TapjoyAdapter: onContentReady called. PMN = " + cachedAd.pmnAd);

        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            // Tapjoy's video listener is a single static slot, so it is set when content shows and
            // cleared on dismissal, keeping later videos from reaching this ad.
            Tapjoy.setVideoListener(this);
            cachedAd.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            Tapjoy.setVideoListener(null);
            // The reward equals whether onVideoComplete fired during this showing: dismissing
            // after completion reports true, leaving earlier reports false; the reward is set
            // before close.
            cachedAd.display.rewardListener.set(videoCompleted);
            videoCompleted = false;
            cachedAd.display.closeListener.set(true);
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            cachedAd.display.clickEventStream.sendEvent(true);
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoError(int statusCode) {
            // A video error is reported as an UNKNOWN failure on the same fetch future.
            cachedAd.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, "Video error")));
        }

        @Override
        public void onVideoComplete() {
            videoCompleted = true;
        }
    }

    public final class Guard {

        public boolean isOnBoard() {
            // Checks by class name, so the SDK's presence is tested without a direct reference to
            // it.
            return Utils.classExists("com.tapjoy.Tapjoy");
        }

        public void connect(Context context, String sdkKey, Hashtable<String, Object> tapjoyConnectFlags,
                            TJConnectListener tapjoyConnectListener) {
            Tapjoy.connect(context, sdkKey, tapjoyConnectFlags, tapjoyConnectListener);
        }

        public boolean isConnected() {
            return Tapjoy.isConnected();
        }

        public void setDebugEnabled(boolean enable) {
            Tapjoy.setDebugEnabled(enable);
        }

        public void setGDPRConsent(int gdprConsent) {
            // -1 is skipped and no consent is set; any other value, for example 1, is sent to
            // Tapjoy's privacy policy as its decimal string "1".
            if (gdprConsent != -1) {
                Tapjoy.getPrivacyPolicy().setUserConsent(Integer.toString(gdprConsent));
            }
        }

        public void setCCPAString(String ccpaString) {
            // The CCPA string goes to Tapjoy's privacy policy as given, with no check.
            Tapjoy.getPrivacyPolicy().setUSPrivacy(ccpaString);
        }

        public String getUserToken() {
            return Tapjoy.getUserToken();
        }

        public String getVersion() {
            return Tapjoy.getVersion();
        }

        public TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
            return Tapjoy.getPlacement(placementName, listener);
        }
    }
}
