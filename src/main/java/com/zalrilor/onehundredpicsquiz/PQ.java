/*
 * Routes each game request to BackendHandler, PlatformHelper, App, PopScoreManager or
 * DatabaseHandler. Answers go back through the boolean or JSON result callbacks. initialise has to
 * run first, because it stores the activity that purchaseIAP and showUMPForm use, and it registers
 * this object for in-app purchase callbacks. Those callbacks fill the shared product map. They
 * also keep purchase tokens from successful purchases until consumeIAP removes them. A single
 * pending purchase callback links purchaseIAP to the purchase result that follows.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsaza.cappqplugin.PQBooleanResultCallback;
import com.calsaza.cappqplugin.PQJsonResultCallback;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The web game's native side: PQPlugin hands each of its calls on to the app's code through this class.
 */
public class PQ implements PlatformHelper.IAPListener {
    public static final String TAG = "PQ";

    // How long updateStoreFiles waits for the store refresh before reporting false
    private static final long STORE_REFRESH_TIMEOUT_MS = 30000;

    private Activity activity;
    /**
     * Replaced wholesale by each non-null product list. getIAPData serialises it, giving "{}"
     * before any list has arrived.
     */
    private Map<String, IAPProduct> iapProducts = new HashMap<>();
    /**
     * Maps each SKU to the token of its latest successful purchase; buying the same SKU again
     * overwrites the token.
     */
    private final Map<String, String> purchaseTokens = new HashMap<>();
    /**
     * Only one purchase can be pending. A second purchaseIAP before a result replaces the first
     * callback, which then never hears back.
     */
    private PQBooleanResultCallback purchaseCallback;

    public void initialise(Activity activity) {
        this.activity = activity;
        // The listener is set before setupIAP, so product or purchase results reported during
        // setup reach this object.
        PlatformHelper.getInstance().setIAPListener(this);
        PlatformHelper.getInstance().setupIAP(activity);
        App.getInstance().updateUMPConsentInformation(activity);
    }

    public void getConfig(PQJsonResultCallback callback) {
        BackendHandler.getInstance().getRemoteConfig(callback::result);
    }

    /**
     * Returns the config as a JSON string. If a put throws, the exception goes to Crashlytics and
     * the fields already added are still returned.
     */
    public String getPlatformConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put("platform", "android");
            config.put("package", App.getContext().getPackageName());
            config.put("isRTL", App.isRTL);
            config.put("isMENAInterface", App.isMENAInterface);
            config.put("adsDay", App.adsDay);
            config.put("consentStatus", App.getInstance().getUMPConsentStatus());
            config.put("webPackageCode", PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("WebPackageCode", ""));
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return config.toString();
    }

    public String getUserId() {
        return BackendHandler.getInstance().getUserID();
    }

    public void getUserData(PQJsonResultCallback callback) {
        BackendHandler.getInstance().getUserData(callback::result);
    }

    /**
     * Malformed JSON is dropped without saving. Input that parses to null, such as "null", also
     * saves nothing.
     */
    public void updateUserData(String userDataJson) {
        Map<String, Object> userData;
        try {
            userData = new Gson().fromJson(userDataJson, new TypeToken<HashMap<String, Object>>() {}.getType());
        } catch (JsonParseException e) {
            return;
        }
        if (userData != null) {
            BackendHandler.getInstance().saveUserData(userData);
        }
    }

    public void getPackProgress(PQJsonResultCallback callback) {
        BackendHandler.getInstance().getPackProgress(callback::result);
    }

    /**
     * For example, savePackProgress(12, 3, 1) saves {"progress":{"12":{"3":1}}}, with the pack and
     * level turned into string keys.
     */
    public void savePackProgress(int packId, int level, int value) {
        // Merged into users/{uid}.progress as {packId: {level: value}}, the map getPackProgress reads
        Map<String, Object> levels = new HashMap<>();
        levels.put(String.valueOf(level), value);
        Map<String, Object> progress = new HashMap<>();
        progress.put(String.valueOf(packId), levels);
        Map<String, Object> userData = new HashMap<>();
        userData.put("progress", progress);
        BackendHandler.getInstance().saveUserData(userData);
    }

    /**
     * Reports {"result":true} when the "store-refresh-complete" local broadcast arrives. If it
     * doesn't come within STORE_REFRESH_TIMEOUT_MS, it reports {"result":false}. Whichever happens
     * first unregisters the receiver and stops the other, so the callback gets one result.
     */
    public void updateStoreFiles(Context context, PQJsonResultCallback callback) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish("{\"result\":true}");
            }

            private void finish(String result) {
                broadcastManager.unregisterReceiver(this);
                // Cancels the pending timeout. The handler is created for this call alone, so
                // clearing all of its messages touches nothing else.
                handler.removeCallbacksAndMessages(null);
                callback.result(result);
            }
        };
        // The receiver is registered before the store refresh starts, so a broadcast sent quickly
        // is not missed.
        broadcastManager.registerReceiver(receiver, new IntentFilter("store-refresh-complete"));
        handler.postDelayed(() -> {
            broadcastManager.unregisterReceiver(receiver);
            callback.result("{\"result\":false}");
        }, STORE_REFRESH_TIMEOUT_MS);
        BackendHandler.getInstance().setupFirebaseStore();
    }

    public String getIAPData() {
        return new Gson().toJson(iapProducts);
    }

    /**
     * If PlatformHelper won't start the purchase, false is reported at once. Otherwise the
     * callback waits for onIAPProductPurchase.
     */
    public void purchaseIAP(String sku, PQBooleanResultCallback callback) {
        if (PlatformHelper.getInstance().purchaseIAP(activity, sku)) {
            purchaseCallback = callback;
        } else {
            callback.result(false);
        }
    }

    public void consumeIAP(String sku, PQBooleanResultCallback callback) {
        // Removing the token before consuming means a second consumeIAP for the same SKU reports
        // false.
        String token = purchaseTokens.remove(sku);
        if (token != null) {
            PlatformHelper.getInstance().consumeIAP(token, sku);
        }
        callback.result(token != null);
    }

    @Override
    public void onIAPProductDataRequest(String status, Map<String, IAPProduct> skuList) {
        // A null list is ignored and the previous products are kept; the status string is not
        // checked.
        if (skuList != null) {
            iapProducts = skuList;
        }
    }

    @Override
    public void onIAPProductPurchase(String status, String productId, String purchaseToken, String developerPayload, String orderId) {
        // Only the exact status "SUCCESSFUL" counts. Any other status reports false to the pending
        // callback, and no token is stored.
        boolean successful = "SUCCESSFUL".equals(status);
        if (successful) {
            purchaseTokens.put(productId, purchaseToken);
        }
        if (purchaseCallback != null) {
            purchaseCallback.result(successful);
            // Cleared after the first result, so later purchase events with no pending purchase
            // reach no callback.
            purchaseCallback = null;
        }
    }

    public void initialiseScoreManager(String appId, String userId) {
        PopScoreManager.getInstance().initialise(appId, userId);
    }

    public void registerScoreManagerUser(String name, String picURL, int initScore) {
        // The registration result is ignored.
        PopScoreManager.getInstance().registerPlayerV2(name, picURL, initScore, result -> {});
    }

    public void updateScoreManagerScore(int score, int scoreDelta) {
        PopScoreManager.getInstance().writeScoreWithDelta(score, scoreDelta, null);
    }

    /**
     * When not re-downloading and the pack already validates, it reports true without downloading.
     * After a download the result is a fresh validation, so a completed download that still fails
     * validation reports false. Download progress is ignored.
     */
    public void checkPackFiles(int packId, boolean isAnimated, boolean isRedownload, PQBooleanResultCallback callback) {
        final DatabaseHandler db = DatabaseHandler.getInstance(App.getContext());
        if (!isRedownload && db.validatePack(packId, 1)) {
            callback.result(true);
            return;
        }
        BackendHandler.getInstance().downloadPackAsync(packId, db.getPlayer(), true, isAnimated, new BackendHandler.PackDownloadListener() {
            @Override
            public void onPackDownloadSuccess() {
                callback.result(db.validatePack(packId, 1));
            }

            @Override
            public void onPackDownloadProgress(double progress) {
            }

            @Override
            public void onPackDownloadFailure(String error) {
                callback.result(false);
            }
        });
    }

    public void logAppEvent(String type, String log) {
        App.getInstance().logAppEvent(type, log);
    }

    /**
     * Copies the String, Integer, Long and Double values of the JSON into a Bundle and drops other
     * types. For example, {"level":3,"pack":"a"} sends level as an int and pack as a string.
     */
    public void logFirebaseEvent(String eventName, String eventData) {
        Bundle bundle = new Bundle();
        try {
            JSONObject data = new JSONObject(eventData);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            }
        } catch (JSONException | NullPointerException e) {
            // If the event data is not valid JSON or is missing, the event is still sent, just
            // without parameters.
            PlatformHelper.getInstance().sendEvents(eventName);
            return;
        }
        PlatformHelper.getInstance().sendEvents(eventName, bundle);
    }

    public void showUMPForm(boolean force) {
        // Uses the activity stored by initialise.
        App.getInstance().showUMPForm(activity, force, null);
    }
}
