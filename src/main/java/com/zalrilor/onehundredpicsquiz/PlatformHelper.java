/*
 * Puts the app's platform services behind one lazily created singleton: Firebase and Facebook
 * event logging, ad revenue and impression reports, Google Play Games sign-in with its leaderboard
 * and achievements, Google Play Billing purchases, profile picture results and an Ionic Portals
 * web game. Callers reach all of it through getInstance(), whose constructor takes the context,
 * default preferences and database handler from App and DatabaseHandler. Billing runs in a fixed
 * order: setupIAP connects and then loads product details into availableSkus and skuDetailsMap,
 * purchaseIAP needs those maps, results come back through onPurchasesUpdated to the IAPListener,
 * and consumeIAP closes a purchase. Shared preferences carry state between ad calls: leftover
 * fractional revenue cents and the last disclosed payout per placement key.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.calsaza.cappqplugin.PQPlugin;
import com.calsaza.plugins.ads.AdsPlugin;

import io.ionic.portals.PortalManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This helper class provides seamless abstraction between different platforms
 */

public class PlatformHelper implements PurchasesUpdatedListener, ConsumeResponseListener {
    /**
     * Reassigned from FirebaseAnalytics.getInstance by many methods before they log;
     * sendFyberAdViewEvent, sendFyberBannerAdViewEvent and sendAdViewEventV2 never fetch it
     * themselves and log only once another call has set it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built in setupIAP; getIAPProductData, purchaseIAP, consumeIAP and the already-owned query
     * all use it, so setupIAP has to run before any of them.
     */
    private BillingClient billingClient;
    /**
     * Null until the first successful product query; getIAPProductData reads null as "not loaded
     * yet" and queries again.
     */
    Map<String, IAPProduct> availableSkus;
    /**
     * Raw store details per product id, filled together with availableSkus; purchaseIAP needs an
     * entry here to start a purchase, and the already-owned path reads prices from it.
     */
    Map<String, SkuDetails> skuDetailsMap;
    /**
     * Remote product name to local name; every entry put in the constructor maps a name to itself,
     * and getSkuMapping gives null for any name not put here.
     */
    Map<String, String> skuMap;
private Context context;
    DatabaseHandler db;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile PlatformHelper sInstance;
    SharedPreferences appPreferences;
    private static String TAG = "PlatformHelper";
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request codes for startActivityForResult; handleGPGSSigninActivityResult reacts only to
     * RC_SIGN_IN.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * The two request codes handleProfilePicActivityResult accepts: the photo code reads a Bitmap
     * from the "data" extra, the choose code reads a content Uri.
     */
    private static final int PIC_TAKEPHOTO = 11001;
    private static final int PIC_CHOOSEPHOTO = 11002;

    double audioAdEstRev;

    /**
     * Set to 0 only after an OK billing setup and back to -1 when the service disconnects;
     * setupIAP builds and connects a new client whenever the value is not 0.
     */
    int iapState = -1; //-1: Not Initialised | 0: Initialised

    AppEventsLogger fbLogger;
    Boolean gowInit, gowReady;

    /**
     * Status strings are "SUCCESSFUL" or "ERROR" for product data; purchase callbacks also use
     * "USER_CANCELED", and on any status other than success the ids, token, payload and order id
     * are all null.
     */
    public interface IAPListener {
        void onIAPProductDataRequest(String status, Map<String, IAPProduct> skuList);
        void onIAPProductPurchase(String status, String productId, String purchaseToken, String developerPayload, String orderId);
    }

    /**
     * Only one listener is held; setIAPListener replaces it, and every callback site checks for
     * null, so results that arrive with no listener set are dropped.
     */
    IAPListener listener;

    /**
     * Private default constructor to avoid instantiation
     **/
    private PlatformHelper() {
        // The Boolean wrappers get values first so they are never null after construction.
        gowInit = gowReady = false;
        //Prevent form the reflection api.
        if (sInstance != null) {
            // Stops a second instance from being made through reflection once the singleton
            // exists; the normal path through getInstance reaches here only while sInstance is
            // still null.
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        Log.d(TAG, "Initialise");
        context = App.getContext();
        // With readAgain false the XML defaults are applied only if they were never applied
        // before, so preference values already changed are kept.
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        db = DatabaseHandler.getInstance(App.getContext());
        skuMap = new ArrayMap<>();
        skuMap.put("150coins","150coins");
        skuMap.put("350coins", "350coins");
        skuMap.put("750coins", "750coins");
        skuMap.put("2000coins", "2000coins");
        skuMap.put("10000coins", "10000coins");
        skuMap.put("skipword", "skipword");
        skuMap.put("fistcoins", "fistcoins");
        skuMap.put("bagcoins", "bagcoins");
        skuMap.put("bucketcoins", "bucketcoins");
        skuMap.put("barrelcoins", "barrelcoins");
        skuMap.put("boxcoins", "boxcoins");
        skuMap.put("chestcoins", "chestcoins");
        skuMap.put("goldpackt5", "goldpackt5");
        skuMap.put("dailybundlet1", "dailybundlet1");
        skuMap.put("bagcoinst3", "bagcoinst3");
        skuMap.put("bucketcoinst5", "bucketcoinst5");
        skuMap.put("barrelcoinst10", "barrelcoinst10");
        skuMap.put("boxcoinst20", "boxcoinst20");
        skuMap.put("chestcoinst51", "chestcoinst51");
        skuMap.put("fistskips", "fistskips");
        skuMap.put("bagskips", "bagskips");
        skuMap.put("barrelskips", "barrelskips");
        skuMap.put("fistskipst1", "fistskipst1");
        skuMap.put("bagskipst5", "bagskipst5");
        skuMap.put("barrelskipst10", "barrelskipst10");
        skuMap.put("boxcoinst15", "boxcoinst15");
        skuMap.put("chestcoinst20", "chestcoinst20");
        skuMap.put("goldpackt1", "goldpackt1");
        skuMap.put("redbundlet3", "redbundlet3");
        skuMap.put("silverbundlet6", "silverbundlet6");
        skuMap.put("platinumbundlet10", "platinumbundlet10");
        skuMap.put("smallpackbundle", "smallpackbundle");
        skuMap.put("bigpackbundle", "bigpackbundle");
        skuMap.put("dayhintunlock", "dayhintunlock");
        skuMap.put("weekhintunlock", "weekhintunlock");
        // Created once here and reused by every sendFacebookEvent call.
        fbLogger = AppEventsLogger.newLogger(context);

    }

    public static void setupSDKs(Context context) {
    }

    //AudioMob
    public void audioMob_onResume(Activity activity) {
    }

    public void audioMob_onPause() {
    }

    /**
     * Always reports no audio ad available, so any caller that gates playback on this never starts
     * one.
     */
    public boolean audioMob_isAdAvailabile() {
        return false;
    }

    public void audioMob_getAdAvailabilty() {
    }

    public void audioMob_requestAndPlayAd(Activity activity,
                                          TextView gameScreen_tvCallToAction,
                                          TextView gameScreen_tvPlayingAd,
                                          TextView gameScreen_tvPlayingAdCTA,
                                          ProgressBar gameScreen_adPlayerProgressBar,
                                          TextView gameScreen_tvSponsorAd,
                                          ShapeableImageView gameScreen_shapedImageViewPlayingAd,
                                          ShapeableImageView gameScreen_shapedImageViewAdCover,
                                          int volume) {
    }

    public void audioMob_resumePauseAd() {
    }

    public void audioMob_pauseAd() {
    }

    /**
     * Returns 0 no matter what has played.
     */
    public float audioMob_getEstRevenue() {
        return 0.0f;
    }

    //Ogury
    public void showOguryThumbnailAd(Activity activity, int thumbnailLocation) {
    }

    //GPR Analytics

    public static PlatformHelper getInstance() {
        // The unlocked first check skips locking once the instance exists; the second check inside
        // the lock stops two threads that both saw null from each building an instance.
        if (sInstance == null) { //if there is no instance available... create new one
            // The monitor is the BackendHandler class object, so this block also waits on any
            // other code holding that lock.
            synchronized (BackendHandler.class) {
                if (sInstance == null) sInstance = new PlatformHelper();
            }
        }
        return sInstance;
    }
    /**
     * Sends the event with an empty Bundle through the two-argument overload.
     */
    public void sendEvents(String key) {
        Log.d(TAG,"sendEvents | Key: " + key);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        sendEvents(key, params);
    }

    /**
     * Fetches the analytics instance on every call, which also leaves mFirebaseAnalytics set for
     * the senders that only log when it is non-null.
     */
    public void sendEvents(String key, Bundle params) {
        Log.d(TAG,"sendEvents | Key: " + key);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(key, params);
    }


    public void sendRevValueEvent(double microcents, String source) {
        /*
        Ad networks report revenue in microcents; fractional cents are accumulated in the shared preferences
        and whole cents are taken off the running total once it reaches at least 1 cent
         */
        //Calculate dollar value from microcents
        double cents = microcents / 1000; //Whole cents
        // Dividing by 1000 then by 100 turns 1,000,000 microcents into 1000 cents and $10.00; this
        // dollar value goes to analytics at once, before any carry-over of fractions below.
        double dollarFactor = 100.0;
        double dollars = cents / dollarFactor; //Dollars

        Log.d(TAG, "sendValueEvent | Value(Millis): " + microcents + " | Value(Cents): " + cents + " | Value($): " + dollars + " | Source : " + source);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putDouble(FirebaseAnalytics.Param.VALUE, dollars);
        mFirebaseAnalytics.logEvent("RevGenerated_Dollars", params);

        //Check if there's any unsent cents in the preferences
        double unsentCents = appPreferences.getFloat("app_unsentcents", 0);
        // The carry is read as a float and widened to double, so it holds only float precision
        // from one call to the next.
        Log.d(TAG, "sendValueEvent | Unsent Cents: " + unsentCents);

        //Add the currently supplied cents value
        double totalCents = unsentCents + cents;

        //Check if there are any whole cents
        double intCents = Math.floor(totalCents);
        // Worked example: a stored 0.7 plus 2500 microcents (2.5 cents) gives 3.2; floor is 3, so
        // 3 cents ($0.03) are logged and 0.2 is saved for the next call. Totals under 1 cent, zero
        // input included, skip this branch and are saved whole.
        if (intCents >= 1) {
            double intDollars = intCents / dollarFactor;
            Log.d(TAG, "sendValueEvent | Send Whole Cents: " + intCents + " ($" + intDollars + ")");
            //Keep only the fractional cents for the next round
            totalCents = totalCents - intCents;
        }
        Log.d(TAG, "sendValueEvent | Remaining unsent Cents: " + totalCents);

        //Save Remaining Fractional Cents in Preferences
        SharedPreferences.Editor editor = appPreferences.edit();
        // Written with apply(), so the save is asynchronous; the next call still reads the new
        // value from the in-memory preferences.
        editor.putFloat("app_unsentcents", (float) totalCents);
        editor.apply();
    }


    /**
     * Reports one FairBid impression to Firebase as the standard AD_IMPRESSION event. The
     * placement type chooses a fixed placement id and format name, and the price accuracy chooses
     * the precision label and whether a cached payout replaces the one reported. Nothing is sent
     * while mFirebaseAnalytics is null, and any exception while building or sending the Bundle is
     * swallowed.
     */
    public void sendFyberAdViewEvent(ImpressionData impressionData) {
        Log.d(TAG, "sendFyberAdViewEvent | Impression Data: " + impressionData.getJsonString());

            String adPlatform;
            double pubRev = 0.0;
            String pubRevOrDefPrecision = "publisher_defined";
            String adNetPlacement;
            String adFormat = "";
            String adType;
            //Get Pub Rev
            if(impressionData.getPlacementType() == PlacementType.BANNER) {
                // Banner and interstitial each get their own fixed placement id, used both as the
                // payout cache key and as the fallback ad unit name.
                adNetPlacement = "760955";
                adType = "760955";
                adFormat = "Banner";
            } else if(impressionData.getPlacementType() == PlacementType.INTERSTITIAL) {
                adNetPlacement = "300918";
                adType = "300918";
                adFormat = "Fullscreen";
            } else {
                // Any placement type other than banner, interstitial or rewarded keeps an empty
                // placement id and format, so its payout cache key is just "adpayment_".
                adType = "";
                adNetPlacement = "";
                if(impressionData.getPlacementType() == PlacementType.REWARDED) {
                    adNetPlacement = "300917";
                    adType = "300917";
                    adFormat = "Rewarded Ad";
                }
            }

            // Without a demand source the network is reported as "fyber"; with one, the
            // lower-cased name becomes the ad source and the name as given is sent separately as
            // demandsource.
            String rawDemandSource = "fyber";
            String adNetwork = rawDemandSource;
            String fbPlacement;
            // When a demand source exists, the fallback ad unit name is the banner placement id
            // whatever the format; without one it falls back to the format's own id.
            if(impressionData.getDemandSource() != null) {
                adNetwork = impressionData.getDemandSource().toLowerCase();
                rawDemandSource = impressionData.getDemandSource();
                fbPlacement = "760955";
            } else {
                //Set Fallback banner placement ID
                fbPlacement = adType;
            }
            pubRev = impressionData.getNetPayout();
            // PROGRAMMATIC payouts are labelled exact, UNDISCLOSED ones estimated, and any other
            // accuracy keeps "publisher_defined".
            if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.PROGRAMMATIC) {
                pubRevOrDefPrecision = "exact";
            } else if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.UNDISCLOSED) {
                pubRevOrDefPrecision = "estimated";
                // The cache holds the raw bits of a double; a positive double's bits compare
                // greater than zero as a long, so the cached value replaces the payout only if a
                // positive payout was saved before. Example: a programmatic banner paying 0.004 is
                // saved under "adpayment_760955", and a later undisclosed banner reports 0.004 as
                // estimated.
                if(appPreferences.getLong("adpayment_" + adNetPlacement, Double.doubleToLongBits(0)) > 0) {
                    pubRev = Double.longBitsToDouble(appPreferences.getLong("adpayment_" + adNetPlacement, Double.doubleToLongBits(0)));
                }
            }

        // Every impression that is not UNDISCLOSED overwrites the cache for its key, so an
        // estimate always reflects the latest disclosed payout for that placement.
        if(impressionData.getPriceAccuracy() != ImpressionData.PriceAccuracy.UNDISCLOSED) {
            //Save pub rev (normally displayed at undisclosed)
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putLong("adpayment_" + adNetPlacement, Double.doubleToRawLongBits(pubRev));
            editor.apply();
        }

            // A network instance id, when given, takes priority over the fallback placement as the
            // ad unit name.
            if(impressionData.getNetworkInstanceId() != null) {
                adPlatform = impressionData.getNetworkInstanceId();
            } else {
                adPlatform = fbPlacement;
            }

            //Get Creative ID
        String creativeId;
        // Null creative and impression ids become empty strings so the Bundle always carries both
        // keys.
        if (impressionData.getCreativeId() != null) {
            creativeId = impressionData.getCreativeId();
        } else {
            creativeId = "";
        }

        String impressionId;
        if (impressionData.getImpressionId() != null) {
            impressionId = impressionData.getImpressionId();
        } else {
            impressionId = "";
        }

            Log.d(TAG, "sendFyberAdViewEvent | Format: " + adFormat + " | Ad Network: " + adNetwork + " | Value: " + pubRev + " [Precision: " + pubRevOrDefPrecision + "] | Raw Demand Source: " + rawDemandSource);
            //Send data to GPR firebase
            try {
                // Create a new Bundle and put ads data into strings
                Bundle adData = new Bundle();
                adData.putString(FirebaseAnalytics.Param.AD_PLATFORM, "Fyber");
                adData.putString(FirebaseAnalytics.Param.AD_SOURCE, adNetwork);
                adData.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);
                adData.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adPlatform);
                adData.putDouble(FirebaseAnalytics.Param.VALUE, pubRev);
                adData.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                adData.putString("precision", pubRevOrDefPrecision);
                adData.putString("creativeid", creativeId);
                adData.putString("impressionid", impressionId);
                adData.putString("demandsource", rawDemandSource);

                // Log data to the GPR firebase endpoint
                if (mFirebaseAnalytics != null) {
                    // mFirebaseAnalytics is not fetched in this method; if no earlier call has set
                    // it, the impression is dropped without a log line.
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, adData);
               }
            } catch (Exception e) {
            }
    }

    /**
     * Variant of the FairBid impression report in which the payout cache key is always the banner
     * placement id whatever the placement type, unlisted demand sources are reported as "fyber",
     * and formats are named Banner, Interstitial, Rewarded Video or "-". Like sendFyberAdViewEvent
     * it sends only when mFirebaseAnalytics is already set and swallows exceptions.
     */
    public void sendFyberBannerAdViewEvent(ImpressionData impressionData) {
        String adFormat;

        String adPlatform;
        double pubRev = 0.0;
        String pubRevOrDefPrecision = "publisher_defined";
        String adNetwork;
        String adPlatformPlacement = "760955";
        String fbPlacement = "760955";
        String rawDemandSource = "fyber";
        // Without a demand source the ad unit fallback is the literal "Default" rather than a
        // placement id.
        if(impressionData.getDemandSource() != null) {
            adNetwork = impressionData.getDemandSource().toLowerCase();
            rawDemandSource = impressionData.getDemandSource();
            adPlatformPlacement = "760955";
            fbPlacement = "760955";
        } else {
            //Set Fallback banner placement ID
            adNetwork = "fyber";
            fbPlacement = "Default";
        }

        // Matching is on the lower-cased name, so only these exact strings are kept; any other
        // network is reported as "fyber", while the name as given still goes out as demandsource.
        if(adNetwork.equals("meta audience network bidder") || adNetwork.equals("admob") || adNetwork.equals("amazon publisher services") || adNetwork.equals("unity ads") || adNetwork.equals("ironsource") || adNetwork.equals("vungle") || adNetwork.equals("ogury") || adNetwork.equals("tapjoy") || adNetwork.equals("inmobi")) {
            //Known networks keep their own name

        } else {
            adNetwork = "fyber";
        }

        // A network instance id, when given, takes priority over fbPlacement as the ad unit name.
        if(impressionData.getNetworkInstanceId() != null) {
            adPlatform = impressionData.getNetworkInstanceId();
        } else {
            adPlatform = fbPlacement;
        }

        //Get Pub Rev
        pubRev = impressionData.getNetPayout();
        // Same bit-pattern cache as sendFyberAdViewEvent, but every placement type shares one key
        // here, so a disclosed interstitial payout can become the estimate for a later undisclosed
        // banner.
        if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.PROGRAMMATIC) {
            pubRevOrDefPrecision = "exact";
        } else if(impressionData.getPriceAccuracy() == ImpressionData.PriceAccuracy.UNDISCLOSED) {
            pubRevOrDefPrecision = "estimated";
            if(appPreferences.getLong("adpayment_" + adPlatformPlacement, Double.doubleToLongBits(0)) > 0) {
                pubRev = Double.longBitsToDouble(appPreferences.getLong("adpayment_" + adPlatformPlacement, Double.doubleToLongBits(0)));
            }
        }

        // Saving happens after the lookup above, so an undisclosed impression never overwrites the
        // cache and a disclosed one replaces it.
        if(impressionData.getPriceAccuracy() != ImpressionData.PriceAccuracy.UNDISCLOSED) {
            //Save pub rev (normally displayed at undisclosed)
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putLong("adpayment_" + adPlatformPlacement, Double.doubleToRawLongBits(pubRev));
            editor.apply();
        }

        // Format naming is done after the revenue steps because it plays no part in the cache key
        // in this method.
        if(impressionData.getPlacementType() == PlacementType.BANNER) {
            adFormat = "Banner";
        } else if(impressionData.getPlacementType() == PlacementType.INTERSTITIAL) {
            adFormat = "Interstitial";
        } else if(impressionData.getPlacementType() == PlacementType.REWARDED) {
            adFormat = "Rewarded Video";
        } else {
            adFormat = "-";
        }

        // Of these six values only creativeId and impressionId are added to the event, and both
        // may be null here.
        String advertiserDomain = impressionData.getAdvertiserDomain();
        String campaignId = impressionData.getCampaignId();
        String creativeId = impressionData.getCreativeId();
        String impressionId = impressionData.getImpressionId();
        String renderingSdk = impressionData.getRenderingSdk();
        String renderingSdkVersion = impressionData.getRenderingSdkVersion();

        Log.d(TAG, "sendFyberBannerAdViewEvent | Format: " + adFormat + " | Ad Network: " + adNetwork + " | Value: " + pubRev + " [Precision: " + pubRevOrDefPrecision + "] | Raw Demand Source: " + rawDemandSource);
        //Send data to GPR firebase
        try {
            // Create a new Bundle and put ads data into strings
            Bundle adData = new Bundle();
            adData.putString(FirebaseAnalytics.Param.AD_PLATFORM, "Fyber");
            adData.putString(FirebaseAnalytics.Param.AD_SOURCE, adNetwork);
            adData.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);
            adData.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adPlatform);
            adData.putDouble(FirebaseAnalytics.Param.VALUE, pubRev);
            adData.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            adData.putString("precision", pubRevOrDefPrecision);
            adData.putString("creativeid", creativeId);
            adData.putString("impressionid", impressionId);
            adData.putString("demandsource", rawDemandSource);

            // Log data to the GPR firebase endpoint
            if (mFirebaseAnalytics != null) {
                // Sent only when mFirebaseAnalytics was set by an earlier call; otherwise the
                // impression is dropped.
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, adData);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Sends the event without any optional creative data: all six optional fields are null and so
     * are left out of the Bundle.
     */
    public void sendAdViewEvent(String adPlatformPlacement, String adPlatform, String adNetPlacement, String adFormat, double pubRev, String pubRevCurrency, String pubRevPrecision) {
        sendAdViewEvent(adPlatformPlacement, adPlatform, adNetPlacement, adFormat, pubRev, pubRevCurrency, pubRevPrecision, null, null, null, null, null, null);
    }
    /**
     * Logs a custom "AdView" event with its own fixed parameter names rather than the standard
     * impression event. Each optional string is added only when non-null, so the Bundle never
     * holds null for those keys. The method fetches the analytics instance itself, so unlike the
     * FairBid senders it does not depend on earlier calls.
     */
    public void sendAdViewEvent(String adPlatformPlacement,
                                String adPlatform, String
                                        adNetPlacement, String adFormat,
                                double pubRev, String pubRevCurrency, String pubRevPrecision,
                                String advertiserDomain,
                                String campaignId,
                                String creativeId,
                                String impressionId,
                                String renderingSdk,
                                String renderingSdkVersion) {
        Log.d(TAG, "sendAdViewEvent |  AdPlacmentId: " + adPlatformPlacement + " | AdNet: " +  adPlatform + " | AdNetPlacement: " +  adNetPlacement + " | Ad Format: " + adFormat + " | Pub Rev: " + pubRev + "[" +pubRevPrecision + "]");
        // Create a new Bundle
        Bundle params = new Bundle();

        // Put the parameters into the bundle
        params.putString("currency", pubRevCurrency);
        // Currency and precision are passed through unchecked, so the caller decides their format.
        params.putDouble("value", pubRev);
        params.putString("precision", pubRevPrecision);
        params.putString("adunit_format", adFormat);
        params.putString("adunit_id", adPlatformPlacement);
        params.putString("network_name", adPlatform);
        params.putString("network_placement_id", adNetPlacement);
        if(advertiserDomain != null) {
            params.putString("advertiser_domain", advertiserDomain);
        }
        if(campaignId != null) {
            params.putString("campaign_id", campaignId);
        }
        if(creativeId != null) {
            params.putString("creative_id", creativeId);
        }
        if(impressionId != null) {
            params.putString("impression_id", impressionId);
        }
        if(renderingSdk != null) {
            params.putString("renderingsdk", renderingSdk);
        }
        if(renderingSdkVersion != null) {
            params.putString("renderingsdk_version", renderingSdkVersion);
        }
        //Send event to GPR Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("AdView", params);
    }

    /**
     * Fetches the analytics instance each time and passes the key and value through as given.
     */
    public void setUserProperty(String key, String value) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * A null Bundle uses the name-only overload of the Facebook logger; otherwise the parameters
     * are sent along with the name.
     */
    public void sendFacebookEvent(String key, Bundle params) {
        Log.d(TAG, "sendFacebookEvent | Name: " + key);
        if(params == null) {
            fbLogger.logEvent(key);
        } else {
            fbLogger.logEvent(key, params);
        }

    }

    /**
     * Returns an empty string on every call.
     */
    public String getGPData() {
        return "";
    }
    /**
     * Runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run
     * on the main thread; the id is written to the static App.adId from that thread, so readers
     * see it only some time after this method returns.
     */
    public void getGoogleAdID() {
        //Fetch the advertising ID off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each of the three known Play services failures is caught and left without
                    // handling; any other exception reaches the outer catch and is printed.
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getContext());
                    } catch (IOException e) {
                        // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Google Play services is not available entirely.
                    } catch (GooglePlayServicesRepairableException e) {
                        // Encountered a recoverable error connecting to Google Play services.
                    }
                    App.adId = adInfo.getId();
                    Log.d(TAG, App.adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //Google Play Games

    /**
     * Update the score on the leaderboard
     */
    public void updateLeaderboard() {
        try {
            // Submits only when the backend's auth providers include "google.com" and a Google
            // account is signed in; in every other case the method does nothing.
            List<String> authProviders = BackendHandler.getInstance().getAuthProviders();
            if(authProviders.contains("google.com")) {
                //The user is authenticated with google, check if the user is already logged to Google Play
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
                if(googleSignInAccount != null) {
                    // The score comes from the local database for the current player; submitScore
                    // is not awaited, and any exception, including from the database, is swallowed
                    // below.
                    Player localPlayer = db.getPlayer();
                    int score = db.getPlayerScore(localPlayer.getId());
                    Log.d(TAG, "updateLeaderboard: " + score);
                    //Update the leaderboard position
                    Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .submitScore("CgkInt3skNkOEAIQBg", score);
                }
            }

        } catch (Exception e) {
            //Failures are ignored
        }
    }

    /**
     * Unlock the relevant achievements
     */
    public void updateAchievements() {
        try {
            List<String> authProviders = BackendHandler.getInstance().getAuthProviders();
            if(authProviders.contains("google.com")) {
                Player localPlayer = db.getPlayer();
                int completedPackCount = db.getPlayerCompletedPackCount(localPlayer.getId());
                Log.d(TAG, "onWindowFocusChanged | GPGS Acheivements | Number of completed packs: " + completedPackCount);
                // The thresholds are separate checks, not else-if, so a player with 30 completed
                // packs gets the 1, 5, 10 and 25 pack unlock calls in a single run. Unlike
                // updateLeaderboard there is no check for a signed-in account before unlocking.
                if(completedPackCount >= 1) {
                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .unlock("CgkInt3skNkOEAIQAQ");
                }
                if(completedPackCount >= 5) {
                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .unlock("CgkInt3skNkOEAIQAg");
                }
                if(completedPackCount >= 10) {
                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .unlock("CgkInt3skNkOEAIQAw");
                }
                if(completedPackCount >= 25) {
                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .unlock("CgkInt3skNkOEAIQBA");
                }
                if(completedPackCount >= 50) {
                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .unlock("CgkInt3skNkOEAIQBQ");
                }
                if(completedPackCount >= 100) {
                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                            .unlock("CgkInt3skNkOEAIQBw");
                }

            }
        } catch (Exception e) {
            //Failures are ignored
        }
    }

    /**
     * Launch the Achievements activity
     * @param activity
     */
    public void showAchievements(Activity activity) {
        // The achievements screen opens only when the intent task succeeds; no failure listener is
        // attached, so a failed task just does nothing.
        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }


    /**
     * Launch the leaderboard activity
     * @param activity
     */
    public void showLeaderboard(Activity activity) {
        // Same pattern as showAchievements, for the one leaderboard id that updateLeaderboard
        // submits to.
        Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .getLeaderboardIntent("CgkInt3skNkOEAIQBg")
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Process the return from the signin activity
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void handleGPGSSigninActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the same onActivityResult can forward every result
        // here.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(activity, task);
        }
    }


    /**
     * On success the account goes to the backend's Google auth; on failure only the status code is
     * logged to Crashlytics and no caller is told.
     */
    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class rethrows a sign-in failure as that exception,
            // which the catch below receives.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully
            //Handle BE authentication
            BackendHandler.getInstance().firebaseAuthWithGoogle(activity, account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Crashlytics.log(Log.ERROR, TAG, "handleSignInResult | signInResult:failed code=" + e.getStatusCode());

        }
    }

    /**
     * Must run before signinGPGS or signoutGPGS, which both use the client it builds. The options
     * ask for an ID token for the web client id from resources, the email address and the Games
     * Lite scope, which is what firebaseAuthWithGoogle later receives.
     */
    public void intialiseGPGS() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .requestScopes(Games.SCOPE_GAMES_LITE)
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

    }
    /**
     * The result returns to the activity's onActivityResult under RC_SIGN_IN, the one code
     * handleGPGSSigninActivityResult accepts.
     */
    public void signinGPGS(Activity activity) {
        //Start the intent
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    public void signoutGPGS() {
        mGoogleSignInClient.signOut();
    }

    public void loadGPGSProfileImage(ImageView imageView, Uri url) {
        ImageManager.create(context);
    }


    public void startGoW(Activity activity) {
        Log.d(TAG, "startGoW");
    }


    //IAP

    /**
     * Setup the IAP API
     * @param context
     */
    public void setupIAP(Context context) {
        // Connects the billing client and then loads product data; when already connected (state
        // 0) it only reloads product data. The client uses this object as its purchase listener
        // and has pending purchases enabled. A setup that does not return OK leaves the state at
        // -1, so the next call builds a new client.
        Log.d(TAG, "setupIAP");
        if(iapState != 0) {
            //Get the instance of the billing client
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
            //Connect the billing client
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Every setup outcome is logged with its response code before the code is
                    // checked.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("ResponseCode", String.valueOf(billingResult.getResponseCode()));
                    mFirebaseAnalytics.logEvent("IAP_SetupFinished", params);

                    // Product data is requested only after setup succeeds, so the listener hears
                    // nothing from this path when setup fails.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "setupIAP | onBillingSetupFinished | OK");
                        iapState = 0;
                        getIAPProductData();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Mark as not initialised so the next setupIAP() call reconnects
                    Log.d(TAG, "setupIAP | onBillingServiceDisconnected");
                    iapState = -1;
                }
            });
        } else {
            getIAPProductData();
        }
    }

    /**
     * -1 until billing setup succeeds, then 0 until the service disconnects.
     */
    public int getIAPSetupState() {
        return iapState;
    }

    public void setIAPListener(IAPListener iapListener) {
        listener = iapListener;
    }


    /**
     * Queries the fixed list of product ids once and caches the answer; later calls answer the
     * listener straight from the cache. It needs billingClient, so setupIAP has to run first. The
     * list repeats the keys of skuMap, so a new product has to be added in both places.
     */
    public void getIAPProductData() {
        if(availableSkus == null) {
            List<String> skuList = new ArrayList<>();
            skuList.add("150coins");
            skuList.add("350coins");
            skuList.add("750coins");
            skuList.add("2000coins");
            skuList.add("10000coins");
            skuList.add("skipword");
            skuList.add("fistcoins");
            skuList.add("bagcoins");
            skuList.add("bucketcoins");
            skuList.add("barrelcoins");
            skuList.add("boxcoins");
            skuList.add("chestcoins");
            skuList.add("goldpackt5");
            skuList.add("dailybundlet1");
            skuList.add("bagcoinst3");
            skuList.add("bucketcoinst5");
            skuList.add("barrelcoinst10");
            skuList.add("boxcoinst20");
            skuList.add("chestcoinst51");
            skuList.add("fistskips");
            skuList.add("bagskips");
            skuList.add("barrelskips");
            skuList.add("fistskipst1");
            skuList.add("bagskipst5");
            skuList.add("barrelskipst10");
            skuList.add("boxcoinst15");
            skuList.add("chestcoinst20");
            skuList.add("goldpackt1");
            skuList.add("redbundlet3");
            skuList.add("silverbundlet6");
            skuList.add("platinumbundlet10");
            skuList.add("smallpackbundle");
            skuList.add("bigpackbundle");
            skuList.add("dayhintunlock");
            skuList.add("weekhintunlock");
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            //Query the products
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "getIAPProductData | onSkuDetailsResponse | Response Code: " + billingResult.getResponseCode());
                    // On failure availableSkus stays null, so the next call queries again; the
                    // listener gets "ERROR" and a null map.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        Log.d(TAG, "getIAPProductData | onSkuDetailsResponse | " + skuDetailsList);
                        // New maps replace any earlier ones; ids the store does not return get no
                        // entry, so purchaseIAP returns false for them. Every product is recorded
                        // as consumable.
                        availableSkus = new ArrayMap<String, IAPProduct>();
                        skuDetailsMap = new ArrayMap<String, SkuDetails>();
                        for(SkuDetails skuDetails : skuDetailsList) {
                            String id = skuDetails.getSku();
                            String title = skuDetails.getTitle();
                            String description = skuDetails.getDescription();
                            String price = skuDetails.getPrice();
                            IAPProduct product = new IAPProduct(id, title, description, price, IAPProductType.CONSUMABLE);
                            availableSkus.put(id, product);
                            skuDetailsMap.put(id, skuDetails);
                        }
                        if(listener != null) {
                            listener.onIAPProductDataRequest("SUCCESSFUL", availableSkus);
                        }
                    } else {
                        //Handle the error
                        if(listener != null) {
                            listener.onIAPProductDataRequest("ERROR", null);
                        }
                    }
                }
            });
        } else {
            // Cached path: the same map object is handed out each time, so a listener that changes
            // it changes the cache.
            if(listener != null) {
                listener.onIAPProductDataRequest("SUCCESSFUL", availableSkus);
            }
        }

    }

    /**
     * Returns false without starting anything when product data has not loaded or the id is
     * unknown; true means only that the billing screen was launched, and the outcome arrives later
     * in onPurchasesUpdated.
     */
    public boolean purchaseIAP(Activity activity, String productId) {
        Log.d(TAG, "purchaseIAP | SKU: " + productId);
        if(skuDetailsMap != null && skuDetailsMap.containsKey(productId)) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            params.putString("pid", productId);
            mFirebaseAnalytics.logEvent("IAP_Purchase", params);
            SkuDetails skuDetails = skuDetailsMap.get(productId);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called by the billing client for each purchase flow result. OK with a list forwards each
     * completed purchase; cancellation and other errors reach the listener with null details,
     * except ITEM_ALREADY_OWNED, which triggers a fresh query of owned purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated | Result: " + billingResult + " | Purchases: " + purchases);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params2 = new Bundle();
        params2.putString("ResponseCode", String.valueOf(billingResult.getResponseCode()));
        mFirebaseAnalytics.logEvent("IAP_PurchaseUpdated", params2);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.d(TAG, "onPurchasesUpdated | Success: " + purchases);
            for (Purchase purchase : purchases) {
                Log.d(TAG, "onPurchasesUpdated | Success | Purchase JSON: " + purchase.getOriginalJson());
                // Purchases still pending are only logged and skipped, so the listener hears only
                // about completed ones.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "onPurchasesUpdated | Purchase not completed | State: " + purchase.getPurchaseState());
                    continue;
                }
                // Only the first product id of each purchase is passed on, together with the token
                // the caller needs for consumeIAP.
                if(listener != null) {
                    listener.onIAPProductPurchase("SUCCESSFUL", purchase.getSkus().get(0), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getOrderId());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The cancel case reaches the listener with its own status so callers can tell it
            // apart from errors.
            Log.d(TAG, "onPurchasesUpdated | User Cancelled");
            if(listener != null) {
                listener.onIAPProductPurchase("USER_CANCELED", null, null, null, null);
            }
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            Log.d(TAG, "onPurchasesUpdated | Error: " + billingResult.getResponseCode());
            // ITEM_ALREADY_OWNED means an earlier purchase of this consumable has not been
            // consumed; the owned purchases are queried again and each completed one is re-sent to
            // the listener as successful, giving the caller another chance to handle it.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                PurchasesResponseListener responseListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // The response code is checked per element inside the loop; with an empty
                        // list neither branch runs and the listener is not called.
                        for(Purchase purchase  : list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && list != null) {
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    Log.d(TAG, "onQueryPurchasesResponse | Purchase not completed | State: " + purchase.getPurchaseState());
                                    continue;
                                }
                                // Price data comes from skuDetailsMap, so this path relies on
                                // product data having been loaded; mFirebaseAnalytics here is the
                                // instance fetched at the start of onPurchasesUpdated.
                                SkuDetails skuDetails = skuDetailsMap.get(purchase.getProducts().get(0));
                                Bundle params = new Bundle();
                                params.putInt("ResponseCode", billingResult.getResponseCode());
                                params.putString(FirebaseAnalytics.Param.CURRENCY, skuDetails.getPriceCurrencyCode());
                                // Micros to currency units: 990000 micros gives 0.99.
                                double amount = skuDetails.getPriceAmountMicros() / 1E06;
                                params.putDouble("amount", amount);
                                mFirebaseAnalytics.logEvent("IAP_Purchase_Fulfilled", params);
                                if(listener != null) {
                                    listener.onIAPProductPurchase("SUCCESSFUL", purchase.getSkus().get(0), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getOrderId());
                                }
                            } else {
                                // Known billing failures get short labels for the analytics event;
                                // any other code is labelled "Other".
                                int responseCode = billingResult.getResponseCode();
                                String err = "Other";
                                if(responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                    err = "Service Unavailable";
                                } else if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                                    err = "Billing Unavailable";
                                } else if(responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                                    err = "Item Unavailable";
                                } else if(responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                                    err = "Developer Error";
                                } else if(responseCode == BillingClient.BillingResponseCode.ERROR) {
                                    err = "Error";
                                }
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                Bundle params = new Bundle();
                                params.putString("ResponseCode", String.valueOf(billingResult.getResponseCode()));
                                params.putString("type", "transactionerror");
                                params.putString("error", err);
                                mFirebaseAnalytics.logEvent("IAP_PurchaseUpdated", params);

                                if(listener != null) {
                                    listener.onIAPProductPurchase("ERROR", null, null, null, null);
                                }
                            }
                        }
                    }
                };
                // The query runs asynchronously and answers through responseListener above.
                QueryPurchasesParams queryPurchasesParams
                        = QueryPurchasesParams.newBuilder()
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams,
                        responseListener);
            } else {
                // Every other failure code goes to the listener as "ERROR" with null details.
                if(listener != null) {
                    listener.onIAPProductPurchase("ERROR", null, null, null, null);
                }
            }

        }
    }

    /**
     * Consumes a purchase by token so the product can be bought again; needs billingClient from
     * setupIAP, and the answer arrives in onConsumeResponse on this object.
     */
    public void consumeIAP(String purchaseToken, String productId) {
        Log.d(TAG, "consumeIAP | Token: " + purchaseToken);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("IAP_Consume", params);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams, this);
    }

    /**
     * Only records the response code to analytics; the IAPListener is not told, so callers cannot
     * learn here whether consumption worked.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d(TAG, "onConsumeResponse | Result: " + billingResult);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("ResponseCode", String.valueOf(billingResult.getResponseCode()));
        mFirebaseAnalytics.logEvent("IAP_ConsumeComplete", params);
    }

    public void updatePurchases() {
    }


    /**
     * Returns null for names not in the table built by the constructor.
     */
    public String getSkuMapping(String remoteSkuName) {
        return skuMap.get(remoteSkuName);
    }

    public void sendAdEnabledStatusUpdatedEvent(boolean enabled) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        // The flag is sent as 1 or 0 because the Bundle carries an int.
        params.putInt("Status", enabled?1:0);
        mFirebaseAnalytics.logEvent("GOWAdsStatusUpdate", params);
    }

    public void showUpdateProfileDialog(Activity activity) {
    }

    /**
     * Acts only on the two photo request codes and ignores cancelled results. The photo path reads
     * a Bitmap from the "data" extra, the choose path decodes the picked Uri; a decoded image is
     * passed to the backend, while a null image, such as a result other than OK or a failed
     * decode, changes nothing.
     */
    public void handleProfilePicActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleProfilePicActivityResult | Request Code: " + requestCode + " | Result Code: " + resultCode + " | Data: " + data);
        if((requestCode == PIC_CHOOSEPHOTO || requestCode == PIC_TAKEPHOTO) && resultCode != Activity.RESULT_CANCELED) {
            Bitmap selectedImage = null;
            switch(requestCode) {
                case PIC_TAKEPHOTO:
                    // RESULT_OK is checked again inside each case because the outer test only
                    // rules out RESULT_CANCELED.
                    if(resultCode == Activity.RESULT_OK && data != null) {
                        Bundle extras = data.getExtras();
                        selectedImage = (Bitmap) extras.get("data");
                    }
                    break;

                case PIC_CHOOSEPHOTO:
                    if(resultCode == Activity.RESULT_OK && data != null) {
                        Uri imageUri = null;
                        try {
                            imageUri = data.getData();
                            // An IOException while opening or closing the stream shows a toast and
                            // leaves the image null.
                            final InputStream imageStream = activity.getContentResolver().openInputStream(imageUri);
                            selectedImage = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

            }
            // BitmapFactory.decodeStream returns null for data it cannot decode, so this check
            // also covers a bad file.
            if(selectedImage != null) {
                Log.d(TAG, "handleProfilePicActivityResult | Profile Picture: " + selectedImage);
                //Handle Firebase Backend Data Updates
                BackendHandler.getInstance().updateUserProfilePic(selectedImage);
            }
        }
    }

    public void sendAppFlyerEvent(String key, HashMap<String, Object> params) {
        Log.d(TAG, "sendAppFlyerEvent | Key: " + key);
    }

    public void initOnesignal() {
    }

    /**
     * Reads the push subscription id from the current OneSignal user on each call and logs it
     * before returning it.
     */
    public String getOSUserId() {
        String userId = OneSignal.getUser().getPushSubscription().getId();
        Log.d(TAG, "getOSUserId | UserID: " + userId);
        return userId;
    }

    //(AdPlatform | AdFormat | AdUnitId | AdNet | Value | Precision)
    public void sendAdViewEventV2(String adPlatform, String adFormat, String adUnitId, String adNetwork, double value, String precision) {
        // Impression sender for callers that already know the platform, format, unit and network;
        // the currency is fixed to USD. As with the FairBid senders, nothing is sent unless an
        // earlier call has set mFirebaseAnalytics, and exceptions are swallowed.
        Log.d(TAG, "sendAdViewEventV2 |  AdPlatform: " + adPlatform + " | AdType: "  +  adFormat + " | AdUnitId: " +  adUnitId + " | AdNet: " + adNetwork + " | Amount: " + value + "[" + precision + "]");
        //Send data to GPR firebase
        try {
            // Create a new Bundle and put ads data into strings
            Bundle adData = new Bundle();
            adData.putString(FirebaseAnalytics.Param.AD_PLATFORM, adPlatform);
            adData.putString(FirebaseAnalytics.Param.AD_SOURCE, adNetwork);
            adData.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);
            adData.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitId);
            adData.putDouble(FirebaseAnalytics.Param.VALUE, value);
            adData.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            adData.putString("precision", precision);

            // Log data to the GPR firebase endpoint
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, adData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the web game portal with Ionic Portals, serving files from the cache directory
     * under webapp/WEBGAME_PORTAL with the PQPlugin and AdsPlugin classes added. The directory
     * listing is only logged; the portal is created whether or not the directory exists.
     */
    public void setupWebPortals() {
        File gamesDir = new File(context.getCacheDir(), "webapp");
        final File[] files = gamesDir.listFiles();
        //listFiles() returns null when the directory is missing
        if (files != null) {
            Log.d("setupWebPortals | Files", "Size: "+ files.length);
            for (int i = 0; i < files.length; i++)
            {
                Log.d("setupWebPortals | Files", "FileName:" + files[i].getName());
            }
        }
        // The portal id and the subdirectory name are the same string.
        File gameDir = new File(gamesDir, "WEBGAME_PORTAL");

        //Setup the portal with plugins
        PortalManager.newPortal(/*portalId=*/"WEBGAME_PORTAL")
                .setStartDir(gameDir.getAbsolutePath())
                .addPlugin(PQPlugin.class)
                .addPlugin(AdsPlugin.class)
                .create();
    }

    public void setupSDKNS(Context context) {
    }

}
