/*
 * Puts two ad mediation libraries, FairBid and ironSource LevelPlay, behind one process-wide
 * object, so the rest of the app can start, query and show interstitial and rewarded ads without
 * knowing which library is active. App.rewardedSystem picks the backend: 1 selects FairBid and 3
 * selects ironSource; for any other value the readiness checks report no ad and the other backend
 * calls do nothing. initialiseAds must run before ads can be queried or shown. It registers
 * listeners that turn library callbacks into local "ads-event" broadcasts carrying eventtype and
 * adtype extras, plus adrev on most events, and for shown ads it also reports the view through
 * PlatformHelper. The static adsInitialised counter and the rewardedAdRev value are shared by
 * every caller of the single instance.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class AdsHandler {
    // Static variables
    private static volatile AdsHandler sInstance;
    private static String TAG = "AdsHandler";
    /**
     * Startup progress: 0 before initialiseAds runs, 1 once it has begun, and 2 once the chosen
     * library counts as started. Any value above 0 makes later initialiseAds calls return at once.
     */
    private static int adsInitialised;
    /**
     * Revenue from the most recent ironSource rewarded onAdAvailable callback. Only the ironSource
     * listener writes it, so it stays 0.0 under FairBid.
     */
    public static double rewardedAdRev;

    // Constructors
    private AdsHandler(){
        // Prevent a second instance via the reflection API.
        if (sInstance != null) {
            // In normal use this line is never reached, because getInstance constructs the object
            // only while sInstance is still null.
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }else{
            Log.d(TAG, "Initialise");
        }
    }

    /**
     * Uses double-checked locking. The unlocked test skips the monitor once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * an object.
     */
    public static AdsHandler getInstance() {
        if (sInstance == null) {
            synchronized (AdsHandler.class) {
                if (sInstance == null) sInstance = new AdsHandler();
            }
        }
        return sInstance;
    }

    // Ads initialisation methods
    public void initialiseAds(Activity activity){
        Log.d(TAG, "initialiseAds | System: " + App.rewardedSystem + " | Status: " + adsInitialised);
        // Prevents listeners from being registered and a library from being started a second time
        // when several screens call this. It also returns while an ironSource start is still
        // pending, when the value is 1.
        if(adsInitialised > 0){ return; }

        // FairBid
        if(App.rewardedSystem == 1){
            // Registered before the FairBid start call below, so the listener is already in place
            // when the library begins fetching.
            Interstitial.setInterstitialListener(new InterstitialListener() {
                // Notified when the interstitial is displayed, hidden, or encounters an error.
                @Override
                public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                    Log.d(TAG, "DT | Interstitial | onShow");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdShown");
                    intentNotification.putExtra("adtype", "interstitial");
                    // The impression's net payout goes into adrev as a double, so receivers of
                    // AdShown get the revenue for this view.
                    intentNotification.putExtra("adrev", impressionData.getNetPayout());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);

                    // Maps FairBid price accuracy to the pricing label sent to analytics.
                    // PROGRAMMATIC gives "BID", PREDICTED gives "CPM", and any other accuracy
                    // keeps "UNKNOWN".
                    String adPricingType = "UNKNOWN";
                    if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.PROGRAMMATIC){
                        adPricingType = "BID";
                    }else if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.PREDICTED){
                        adPricingType = "CPM";
                    }
                    // Reports the view with the network instance id as the unit and the demand
                    // source as the network. The rewarded listener makes the same call with
                    // "Rewarded".
                    PlatformHelper.getInstance().sendAdViewEventV2("Fyber", "Interstitial", impressionData.getNetworkInstanceId(), impressionData.getDemandSource(), impressionData.getNetPayout(), adPricingType);
                }
                @Override
                public void onClick(@NonNull final String placementId) {
                    // User clicked the ad
                    Log.d(TAG, "DT | Interstitial | onClick");
                }
                @Override
                public void onHide(@NonNull final String placementId) {
                    // The ad is no longer active
                    Log.d(TAG, "DT | Interstitial | onHide");
                    // The dismissal broadcast sets only eventtype and adtype. The rewarded onHide
                    // below also adds adrev 0.
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdClosed");
                    intentNotification.putExtra("adtype", "interstitial");
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);

                }

                @Override
                public void onShowFailure(@NonNull final String placementId, @NonNull final ImpressionData impressionData) {
                    // An ad was available but failed to be presented
                    Log.d(TAG, "DT | Interstitial | onShowFailure");
                }

                @Override
                public void onAvailable(@NonNull String placementId) {
                    // An ad is available for the given placement ID.
                    Log.d(TAG, "DT | Interstitial | onAvailable");
                    // adrev is put here as the int 0, while the show events put a double payout.
                    // Receivers therefore see different extra types depending on the event.
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdAvailable");
                    intentNotification.putExtra("adtype", "interstitial");
                    intentNotification.putExtra("adrev", 0);
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }

                @Override
                public void onUnavailable(@NonNull String placementId) {
                    // No ads are available for the given placement ID.
                    Log.d(TAG, "DT | Interstitial | onUnavailable");
                }

                @Override
                public void onRequestStart(@NonNull String placementId, @NonNull String networkInstanceId) {
                    // A network instance is starting to fetch an ad for the given placement ID.
                    Log.d(TAG, "DT | Interstitial | onRequestStart");
                }
            });

            // Mirrors the interstitial listener, with adtype "rewarded". onCompletion only logs,
            // so this listener broadcasts no reward or completion event.
            Rewarded.setRewardedListener(new RewardedListener() {
                // Notified when the rewarded ad is displayed, hidden, or encounters an error.
                @Override
                public void onShow(@NonNull final String placementId, @NonNull final ImpressionData impressionData) {
                    // Your ad is being displayed.
                    Log.d(TAG, "DT | Rewarded | onShow");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdShown");
                    intentNotification.putExtra("adtype", "rewarded");
                    intentNotification.putExtra("adrev", impressionData.getNetPayout());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                    String adPricingType = "UNKNOWN";
                    if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.PROGRAMMATIC){
                        adPricingType = "BID";
                    }else if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.PREDICTED){
                        adPricingType = "CPM";
                    }
                    PlatformHelper.getInstance().sendAdViewEventV2("Fyber", "Rewarded", impressionData.getNetworkInstanceId(), impressionData.getDemandSource(), impressionData.getNetPayout(), adPricingType);
                }

                @Override
                public void onClick(@NonNull final String placementId) {
                    // User clicked the ad.
                    Log.d(TAG, "DT | Rewarded | onClick");
                }

                @Override
                public void onHide(@NonNull final String placementId) {
                    // The ad is no longer active.
                    Log.d(TAG, "DT | Rewarded | onHide");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdClosed");
                    intentNotification.putExtra("adtype", "rewarded");
                    // A constant 0 is sent because FairBid's hide callback provides only the
                    // placement id, with no impression data.
                    intentNotification.putExtra("adrev", 0);
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }

                @Override
                public void onShowFailure(@NonNull final String placementId, @NonNull final ImpressionData impressionData) {
                    // An ad was available but failed to be presented.
                    Log.d(TAG, "DT | Rewarded | onShowFailure");
                }

                @Override
                public void onAvailable(@NonNull final String placementId) {
                    // An ad is available for the given placement ID.
                    Log.d(TAG, "DT | Rewarded | onAvailable");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdAvailable");
                    intentNotification.putExtra("adtype", "rewarded");
                    intentNotification.putExtra("adrev", 0);
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }

                @Override
                public void onUnavailable(@NonNull final String placementId) {
                    // No ads are available for the given placement ID.
                    Log.d(TAG, "DT | Rewarded | onUnavailable");

                }

                @Override
                public void onCompletion(@NonNull final String placementId, final boolean completed) {
                    // A rewarded ad has finished; completed is false if it was not watched fully.
                    Log.d(TAG, "DT | Rewarded | onCompletion");

                }

                @Override
                public void onRequestStart(@NonNull final String placementId, @NonNull final String networkInstanceId) {
                    // A network instance is starting to fetch an ad for the given placement ID.
                    Log.d(TAG, "DT | Rewarded | onRequestStart");

                }
            });
            // Set to 1 before start, so any initialiseAds call made while start is running stops
            // at the guard.
            adsInitialised = 1;
            // Starts FairBid for the configured app id, tied to the given activity. By this point
            // both listeners above are registered.
            FairBid.configureForAppId("YOUR_FAIRBID_APP_ID").start(activity);
            // FairBid counts as ready as soon as start returns, without waiting for any completion
            // callback.
            adsInitialised = 2;
        }
        // Ironsource
        else if(App.rewardedSystem == 3){
            // Set first because ironSource starts asynchronously. Repeat calls stop at the guard,
            // and the value becomes 2 only in onInitializationComplete.
            adsInitialised = 1;

            // Forwards ironSource's internal log messages to Logcat under this class's tag.
            IronSource.setLogListener(new LogListener() {
                @Override
                public void onLog(@NonNull IronSourceLogger.IronSourceTag ironSourceTag, @NonNull String message, int logLevel) {
                    Log.d(TAG, "onLog | " + ironSourceTag + " | " + message);
                }
            });


            // Interstitial events from ironSource follow the same broadcast scheme as FairBid.
            // Here readiness arrives as onAdReady, and the show event arrives as onAdOpened rather
            // than onAdShowSucceeded.
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {
                    Log.d(TAG, "onAdReady | Ad Rev: " + adInfo.getRevenue());
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdAvailable");
                    intentNotification.putExtra("adtype", "interstitial");
                    // ironSource supplies revenue in AdInfo, so adrev carries a real value on
                    // availability, open and close events, unlike FairBid's zeros.
                    intentNotification.putExtra("adrev", adInfo.getRevenue());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onAdLoadFailed");
                }

                @Override
                public void onAdOpened(AdInfo adInfo) {
                    Log.d(TAG, "onAdOpened");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdShown");
                    intentNotification.putExtra("adtype", "interstitial");
                    intentNotification.putExtra("adrev", adInfo.getRevenue());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                    // The analytics view report is skipped when App.isMENAInterface is true; the
                    // broadcast above goes out either way. adInfo.getPrecision() is passed
                    // directly as the pricing type, instead of a mapped label as in the FairBid
                    // path.
                    if(!App.isMENAInterface){
                        PlatformHelper.getInstance().sendAdViewEventV2("Ironsource", "Interstitial", adInfo.getAdUnit(), adInfo.getAdNetwork(), adInfo.getRevenue(), adInfo.getPrecision());
                    }
                }

                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {
                    Log.d(TAG, "onAdShowSucceeded");
                }

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                    Log.d(TAG, "onAdShowFailed");
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "onAdClosed");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdClosed");
                    intentNotification.putExtra("adtype", "interstitial");
                    intentNotification.putExtra("adrev", adInfo.getRevenue());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }
            });

            IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
                @Override
                public void onAdAvailable(AdInfo adInfo) {
                    Log.d(TAG, "onAdAvailable | Ad Rev: " + adInfo.getRevenue());
                    // Stored so getRewardedAdRev can return the value of the loaded rewarded ad
                    // before it is shown. Each new availability callback overwrites the previous
                    // value.
                    rewardedAdRev = adInfo.getRevenue();
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdAvailable");
                    intentNotification.putExtra("adtype", "rewarded");
                    intentNotification.putExtra("adrev", adInfo.getRevenue());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }

                @Override
                public void onAdUnavailable() {
                    Log.d(TAG, "onAdUnavailable");
                }

                @Override
                public void onAdOpened(AdInfo adInfo) {
                    Log.d(TAG, "onAdOpened");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdShown");
                    intentNotification.putExtra("adtype", "rewarded");
                    intentNotification.putExtra("adrev", adInfo.getRevenue());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                    if(!App.isMENAInterface){
                        // Same gate and argument order as the interstitial report, but with
                        // "Rewarded" as the ad type.
                        PlatformHelper.getInstance().sendAdViewEventV2("Ironsource", "Rewarded", adInfo.getAdUnit(), adInfo.getAdNetwork(), adInfo.getRevenue(), adInfo.getPrecision());
                    }
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "onAdClosed");
                    Intent intentNotification = new Intent("ads-event");
                    intentNotification.putExtra("eventtype", "AdClosed");
                    intentNotification.putExtra("adtype", "rewarded");
                    intentNotification.putExtra("adrev", adInfo.getRevenue());
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intentNotification);
                }

                @Override
                public void onAdRewarded(Placement placement, AdInfo adInfo) {
                    Log.d(TAG, "onAdRewarded");
                }

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                    Log.d(TAG, "onAdShowFailed");
                }

                @Override
                public void onAdClicked(Placement placement, AdInfo adInfo) {
                    Log.d(TAG, "onAdClicked");
                }
            });

            // Starts mediation with the application context, after all listeners are set. The
            // listener receives completion later, on an unspecified call.
            IronSource.init(App.getContext(), "YOUR_IRONSOURCE_APP_KEY", new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    Log.d(TAG, "initialiseAds | onInitializationComplete");
                    // This is the only place the ironSource path reaches 2. If completion never
                    // arrives, the counter stays at 1 and initialiseAds keeps returning early.
                    adsInitialised = 2;
                }
            });

            // The ad quality library is started separately with the same app key. Its listener
            // only logs success or failure and does not touch adsInitialised.
            ISAdQualityConfig.Builder adQualityBuilder = new ISAdQualityConfig.Builder();
            adQualityBuilder.setAdQualityInitListener(new ISAdQualityInitListener() {
                @Override
                public void adQualitySdkInitSuccess() {
                    Log.d("AdQualityInitListener", "adQualitySdkInitSuccess");
                }

                @Override
                public void adQualitySdkInitFailed(ISAdQualityInitError error, String errorMessage) {
                    Log.d("AdQualityInitListener", "adQualitySdkInitFailed " + error + " message: " + errorMessage);
                }
            });
            ISAdQualityConfig adQualityConfig = adQualityBuilder.build();
            IronSourceAdQuality.getInstance().initialize(App.getContext(), "YOUR_IRONSOURCE_APP_KEY", adQualityConfig);
        }
    }

    /**
     * Asks the active library whether an interstitial can be shown. FairBid checks the fixed
     * placement "300918", and ironSource's call takes no placement.
     */
    public boolean isInterstitalAdReady(){
        if(App.rewardedSystem == 1){
            return Interstitial.isAvailable("300918");
        }else if(App.rewardedSystem == 3){
            return IronSource.isInterstitialReady();
        }else{
            return false;
        }
    }

    /**
     * Returns nothing. Whether the ad opened or closed is only seen through the AdShown and
     * AdClosed broadcasts, and an unknown backend value does nothing.
     */
    public void playInterstitalAd(Activity activity){
        if(App.rewardedSystem == 1){
            Interstitial.show("300918",activity);
        }else if(App.rewardedSystem == 3){
            IronSource.showInterstitial();
        }
    }

    /**
     * Returns an int level rather than a boolean. 0 means no ad, FairBid returns 2 when placement
     * "300917" has an ad, and ironSource returns 1 when a rewarded video is available. For
     * example, a caller on FairBid with an ad loaded gets 2.
     */
    public int isRewardedAdReady(){
        if(App.rewardedSystem == 1){
            if(Rewarded.isAvailable("300917")){ return 2; }
            if(Rewarded.isAvailable("300917")){ return 1; }
        }else if(App.rewardedSystem == 3){
            // Any value of rewardedSystem other than 1 or 3 falls through to the final return of
            // 0.
            return (IronSource.isRewardedVideoAvailable()) ? 1 : 0;
        }
        return 0;
    }

    /**
     * Returns the static value last written by ironSource's onAdAvailable. It is 0.0 before that
     * callback has fired.
     */
    public double getRewardedAdRev(){
        return rewardedAdRev;
    }

    /**
     * Under FairBid this uses placement "300917", the same id that isRewardedAdReady checks. The
     * outcome of the ad reaches the app only through the listener broadcasts.
     */
    public void playRewardedAd(Activity activity){
        if(App.rewardedSystem == 1){
            Rewarded.show("300917",activity);
        }else if(App.rewardedSystem == 3){
            IronSource.showRewardedVideo();
        }
    }

    /**
     * Passes the resumed activity to ironSource. The FairBid branch is empty, so only the
     * ironSource backend receives lifecycle calls from here.
     */
    public void onResume(Activity activity){
        if(App.rewardedSystem == 1){

        }else if(App.rewardedSystem == 3){
            IronSource.onResume(activity);
        }
    }

    /**
     * Counterpart of onResume: only ironSource is told the activity paused, and FairBid and
     * unknown backends do nothing.
     */
    public void onPause(Activity activity){
        if(App.rewardedSystem == 1){

        }else if(App.rewardedSystem == 3){
            IronSource.onPause(activity);
        }
    }
}
