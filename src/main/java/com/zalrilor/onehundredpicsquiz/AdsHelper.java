/*
 * Wraps the AppLovin MAX interstitial and rewarded ads behind one process-wide instance, and makes
 * an Amazon APS bid request before each interstitial load. initialise must run first: it registers
 * APS, creates both MAX ads with this object as their listener, and starts the first loads. MAX
 * callbacks come back here and are matched to a format by comparing the ad unit id with the ids
 * stored in initialise. Failed loads are retried after a growing delay, while hidden or
 * failed-to-show ads are reloaded at once. Load, show and close events are forwarded to a single
 * AdsHelperListener delegate.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class AdsHelper implements MaxRewardedAdListener {

    private static String TAG = "AdsHelper";

    private Context context;
    /**
     * Volatile so that the unlocked first check in getInstance never sees a half-built object.
     */
    private static volatile AdsHelper sInstance;
    SharedPreferences appPreferences;

    /**
     * APS slot used for every interstitial bid; it is set in initialise and read by
     * requestInterstitialBid.
     */
    private String mInterstitalSlotId;

    public MaxInterstitialAd maxInterstitialAd;
    /**
     * Counts consecutive failed interstitial loads, sets the retry delay in onAdLoadFailed, and is
     * reset to zero when a load succeeds.
     */
    public int maxInterstitialRetryAttempt;
    private String mInterstitalAdUnitId;
    private String mRewardedAdUnitId;
    private MaxRewardedAd maxRewardedAd;
    public int maxRewardedRetryAttempt;


    /**
     * Throws if an instance already exists, so only the first call through getInstance can build
     * one.
     */
    private AdsHelper() {
        if (sInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        Log.d(TAG,"AdsHelper init");
        context = App.getContext();

        //Setup preferences:
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check inside it stops two threads that both saw null from each building one.
     */
    public static AdsHelper getInstance(){
        if (sInstance == null){ //if there is no instance available... create new one
            synchronized (BackendHandler.class){
                if(sInstance == null){
                    sInstance = new AdsHelper();
                }
            }
        }
        return sInstance; //if there is already an instance, return it
    }

    /**
     * Reference to delegate
     */
    private AdsHelperListener adsListener;

    /**
     * Setter method for delegate
     *
     * @param adsListener Delegate
     */
    public void setAdsHelperDelegate(AdsHelperListener adsListener) {
        // Replaces any earlier delegate; null stops event forwarding, because every callback
        // checks for null before calling it.
        this.adsListener = adsListener;
    }

    /**
     * Each method receives the MAX ad unit id, which the receiver compares with the ids it passed
     * to initialise to tell the interstitial from the rewarded ad.
     */
    public interface AdsHelperListener {
        void onAdLoaded(String adUnitID);
        void onAdShown(String adUnitID);
        void onAdClosed(String adUnitID);
    }

    /**
     * Initialise the Ads class
     *
     */

    public void initialise(Activity activity, String APSAppID, String APSInterstitialSlotID, String IntestitialAdUnitID, String RewardedAdUnitID) {
        Log.d(TAG,"initialise | APS AppID: " + APSAppID + " | APS Interstitial SlotID: " + APSInterstitialSlotID);

        mInterstitalSlotId = APSInterstitialSlotID;

        // Starts the APS SDK with the app id, then sets the MRAID versions and marks MAX as the
        // mediating network before any bid is requested.
        AdRegistration.getInstance(APSAppID, context);
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));

        //Initialise Interstitial Ad
        mInterstitalAdUnitId = IntestitialAdUnitID;
        maxInterstitialAd = new MaxInterstitialAd(mInterstitalAdUnitId, activity);
        maxInterstitialAd.setListener(this);
        // The interstitial is loaded only after an APS bid, while the rewarded ad below loads from
        // MAX directly.
        requestInterstitialBid();

        //Initialise Rewarded Ad
        mRewardedAdUnitId = RewardedAdUnitID;
        maxRewardedAd = MaxRewardedAd.getInstance(mRewardedAdUnitId, activity);
        maxRewardedAd.setListener(this);
        maxRewardedAd.loadAd();

    }

    /**
     * Calling request interstitial bid methods
     */
    public void requestInterstitialBid() {
        // Both callbacks load the MAX interstitial, so a failed APS bid still leads to a load;
        // initialise must have run first, since the callbacks use maxInterstitialAd.
        Log.d(TAG,"requestInterstitialBid");
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(mInterstitalSlotId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.d(TAG,"requestInterstitialBid | onFailure: " + adError.getMessage());

                maxInterstitialAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d(TAG,"requestInterstitialBid | onSuccess");

                maxInterstitialAd.loadAd();
            }
        });
    }

    public void showInterstitalAd() {
        Log.d(TAG,"showInterstitalAd");

        // Null before initialise, in which case nothing happens; readiness is not checked here,
        // because isInterstitalAdReady does that.
        if (maxInterstitialAd != null) {
            maxInterstitialAd.showAd();
        }

    }

    public boolean isInterstitalAdReady() {
        boolean ready = (maxInterstitialAd != null && maxInterstitialAd.isReady());
        Log.d(TAG,"isInterstitalAdReady: " + ready);

        return ready;
    }

    public void showRewardedAd(boolean allowInterstitialFallback) {
        Log.d(TAG,"showRewardedAd");

        // The rewarded ad takes priority; with fallback allowed, a ready interstitial is shown
        // instead, and if neither is ready nothing is shown and no listener event fires.
        if (maxRewardedAd != null && maxRewardedAd.isReady()) {
            maxRewardedAd.showAd();
        } else if (allowInterstitialFallback) {
            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd();
            }
        }

    }

    public boolean isRewardedAdReady(boolean allowInterstitialFallback) {
        boolean maxRewardedReady = (maxRewardedAd != null && maxRewardedAd.isReady());
        boolean maxInterstitialReady = false;
        if (allowInterstitialFallback) {
            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                maxInterstitialReady = true;
            }
        }
        // Example: rewarded not ready, fallback true and interstitial ready gives true; the same
        // with fallback false gives false, because maxInterstitialReady stays false.
        boolean ready = maxRewardedReady || (allowInterstitialFallback && maxInterstitialReady);

        Log.d(TAG,"isRewardedAdReady: " + ready + " | Interstitial: " + maxInterstitialReady);

        return ready;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d(TAG,"onAdLoaded | AdUnitID: " + ad.getAdUnitId());

        // The ad unit id picks the format; if both ids were the same string, the interstitial
        // branch would always match first.
        if (ad.getAdUnitId().equals(mInterstitalAdUnitId)) {
            Log.d(TAG,"onAdLoaded | Interstitial");

            //Reset attempt count
            maxInterstitialRetryAttempt = 0;
        } else if (ad.getAdUnitId().equals(mRewardedAdUnitId)){
            Log.d(TAG,"onAdLoaded | Rewarded");

            //Reset attemp count
            maxRewardedRetryAttempt = 0;
        }

        if(adsListener!=null)
            adsListener.onAdLoaded(ad.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG,"onAdLoadFailed | AdUnitID: " + adUnitId);

        if (adUnitId.equals(mInterstitalAdUnitId)) {
            Log.d(TAG,"onAdLoadFailed | Interstitial: " + error.getMessage());

            maxInterstitialRetryAttempt++;
            // The delay is 2^min(6, attempt) seconds: attempt 1 waits 2 s and attempt 3 waits 8 s,
            // and from attempt 6 on it stays at 64 s until a load succeeds and onAdLoaded resets
            // the count.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, maxInterstitialRetryAttempt)));

            // new Handler() binds to the Looper of the thread delivering this callback, so that
            // thread must have a Looper, and the retry runs on it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Interstitial retries go through a fresh APS bid rather than a direct MAX
                    // load.
                    requestInterstitialBid();

                }
            }, delayMillis);
        } else if (adUnitId.equals(mRewardedAdUnitId)) {
            Log.d(TAG,"onAdLoadFailed | Rewarded: " + error.getMessage());

            maxRewardedRetryAttempt++;

            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, maxRewardedRetryAttempt)));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    maxRewardedAd.loadAd();

                }
            }, delayMillis);

        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG,"onAdDisplayFailed | AdUnitID: " + ad.getAdUnitId());

        // Reloads at once without any backoff and sends no listener event.
        if (ad.getAdUnitId().equals(mInterstitalAdUnitId)) {
            Log.d(TAG,"onAdDisplayFailed | Interstitial");

            maxInterstitialAd.loadAd();
        } else if (ad.getAdUnitId().equals(mRewardedAdUnitId)) {
            Log.d(TAG,"onAdDisplayFailed | Rewarded");

            maxRewardedAd.loadAd();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(TAG,"onAdDisplayed | AdUnitID: " + ad.getAdUnitId());

        if (ad.getAdUnitId().equals(mInterstitalAdUnitId)) {
            Log.d(TAG,"onAdDisplayed | Interstitial");

        } else if (ad.getAdUnitId().equals(mRewardedAdUnitId)) {
            Log.d(TAG,"onAdDisplayed | Rewarded");

        }

        if(adsListener!=null)
            adsListener.onAdShown(ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(TAG,"onAdClicked | AdUnitID: " + ad.getAdUnitId());

        if (ad.getAdUnitId().equals(mInterstitalAdUnitId)) {
            Log.d(TAG,"onAdClicked | Interstitial");

        } else if (ad.getAdUnitId().equals(mRewardedAdUnitId)) {
            Log.d(TAG,"onAdClicked | Rewarded");

        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(TAG,"onAdHidden | AdUnitID: " + ad.getAdUnitId());

        if (ad.getAdUnitId().equals(mInterstitalAdUnitId)) {
            Log.d(TAG,"onAdHidden | Interstitial");

            // A shown MAX ad cannot be shown again, so a fresh one is requested before the
            // listener hears onAdClosed.
            requestInterstitialBid();
        } else if (ad.getAdUnitId().equals(mRewardedAdUnitId)) {
            Log.d(TAG,"onAdHidden | Rewarded");

            maxRewardedAd.loadAd();
        }

        if(adsListener!=null)
            adsListener.onAdClosed(ad.getAdUnitId());
    }

    /**
     * Video progress and reward callbacks only log and are not forwarded, so onAdClosed is the
     * last event a caller receives for a rewarded ad.
     */
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.d(TAG,"onRewardedVideoStarted | AdUnitID: " + ad.getAdUnitId());

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.d(TAG,"onRewardedVideoCompleted | AdUnitID: " + ad.getAdUnitId());

    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.d(TAG,"onUserRewarded | AdUnitID: " + ad.getAdUnitId());

    }
}
