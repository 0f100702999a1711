/*
 * Exposes the ads wrapper to JavaScript as the Capacitor plugin "Ads". Each plugin method reads
 * appId or adId from the call and acts with the host activity, mostly through one shared Ads
 * instance. It then resolves with an empty object, the appId, or a status flag. All methods but
 * showRewardVideoAd resolve at once, while that one waits for the callback it passes down.
 * initialize should come first so the SDK is started and the rewarded listener is registered.
 */
package com.calsaza.plugins.ads;

import android.util.Log;

import com.fyber.fairbid.ads.Interstitial;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Ads")
public class AdsPlugin extends Plugin {
    private static String TAG = "AdsPlugin";

    /**
     * This one instance per plugin keeps the rewarded callback and completion flag between
     * JavaScript calls.
     */
    private Ads implementation = new Ads();

    @PluginMethod
    public void initialize(PluginCall call) {

        // Capacitor's getString gives null when appId is absent, and the value goes to the SDK
        // unchecked.
        String appId = call.getString("appId");
        Log.d(TAG, "initialize | AppID: " + appId);

        implementation.initialize(this.getActivity(), appId);

        JSObject ret = new JSObject();
        ret.put("appId", appId);
        // The call resolves as soon as start has been invoked and echoes appId back.
        call.resolve(ret);
    }

    @PluginMethod
    public void showTestSuite(PluginCall call) {
        Log.d(TAG, "showTestSuite");

        implementation.showTestSuite(this.getActivity());
        call.resolve(new JSObject());
    }

    @PluginMethod
    public void loadInterstitialAd(PluginCall call) {
        String adId = call.getString("adId");

        implementation.loadInterstitialAd(adId);
        // The call resolves as soon as the request is issued, not when an ad has loaded.
        call.resolve(new JSObject());
    }

    @PluginMethod
    public void showInterstitialAd(PluginCall call) {
        String adId = call.getString("adId");
        Log.d(TAG, "showInterstitialAd: " + adId);

        // Availability is checked and the ad shown directly on Interstitial, so the call resolves
        // with an empty object whether or not an ad was shown.
        if (Interstitial.isAvailable(adId)) {
            Interstitial.show(adId, getActivity());
        }

        call.resolve(new JSObject());
    }

    @PluginMethod
    public void isInterstitialAdReady(PluginCall call) {
        String adId = call.getString("adId");
        Log.d(TAG, "isInterstitialAdReady: " + adId);

        boolean status = implementation.isInterstitialAdReady(adId);

        JSObject ret = new JSObject();
        // status is true when an interstitial for adId can be shown now.
        ret.put("status", status);
        call.resolve(ret);
    }

    @PluginMethod
    public void loadRewardVideoAd(PluginCall call) {
        String adId = call.getString("adId");
        Log.d(TAG, "loadRewardVideoAd: " + adId);

        implementation.loadRewardVideoAd(adId);
        call.resolve(new JSObject());
    }

    @PluginMethod
    public void showRewardVideoAd(PluginCall call) {
        String adId = call.getString("adId");
        Log.d(TAG, "showRewardVideoAd: " + adId);

        // This call is resolved from onHide or onShowFailure, or at once with false if no ad is
        // available. A later onHide may resolve it again, since the stored callback is not cleared.
        implementation.showRewardVideoAd(this.getActivity(), adId, new AdsBooleanResultCallback() {
            @Override
            public void result(boolean status) {
                JSObject ret = new JSObject();
                ret.put("status", status);
                // Status is true only when the video was watched to its end.
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void isRewardVideoAdReady(PluginCall call) {
        String adId = call.getString("adId");
        Log.d(TAG, "isRewardVideoAdReady: " + adId);

        // The value is read from the SDK at call time, so it can change between this check and a
        // later show.
        boolean status = implementation.isRewardVideoAdReady(adId);

        JSObject ret = new JSObject();
        ret.put("status", status);
        call.resolve(ret);
    }
}
