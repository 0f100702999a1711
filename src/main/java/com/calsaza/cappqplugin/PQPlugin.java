/*
 * Exposes native game services to a Capacitor web layer under the plugin name "PQ". Each method
 * reads its arguments from the PluginCall, hands them to one shared PQ instance, and resolves the
 * call. Getters that return directly resolve at once with the value under the key "value".
 * Callback-based methods resolve only when PQ invokes the callback, and they wrap that result the
 * same way. Fire-and-forget methods resolve with no data right after delegating, so the web side
 * learns nothing of the outcome.
 */
package com.calsaza.cappqplugin;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.zalrilor.onehundredpicsquiz.App;
import com.zalrilor.onehundredpicsquiz.PQ;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "PQ")
public class PQPlugin extends Plugin {
    static String TAG = "PQPlugin";
    /**
     * Created along with the plugin and shared by every method; load gives it the activity before
     * the plugin's methods delegate to it.
     */
    private PQ implementation = new PQ();

    @Override
    public void load() {
        Log.d(TAG, "load");
        // Runs once, when Capacitor loads the plugin, so PQ receives the hosting activity here.
        implementation.initialise(getActivity());
    }

    @PluginMethod
    public void getConfig(final PluginCall call) {
        // The call stays pending until PQ fires the callback, and the JS promise never settles if
        // it does not. The JSON string is passed back unparsed.
        implementation.getConfig(new PQJsonResultCallback() {
            @Override
            public void result(String value) {
                JSObject ret = new JSObject();
                ret.put("value", value);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void getPlatformConfig(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("value", implementation.getPlatformConfig());
        call.resolve(ret);
    }

    @PluginMethod
    public void getUserId(PluginCall call) {

        JSObject ret = new JSObject();
        ret.put("value", implementation.getUserId());
        call.resolve(ret);
    }

    @PluginMethod
    public void getUserData(final PluginCall call) {
        implementation.getUserData(new PQJsonResultCallback() {
            @Override
            public void result(String value) {
                JSObject ret = new JSObject();
                ret.put("value", value);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void updateUserData(PluginCall call) {
        // getString yields null for a missing key, and that null is passed on. The call resolves
        // without waiting for the update to finish.
        String userDataJson = call.getString("userDataJSON");
        implementation.updateUserData(userDataJson);
        call.resolve();
    }

    @PluginMethod
    public void getPackProgress(final PluginCall call) {
        implementation.getPackProgress(new PQJsonResultCallback() {
            @Override
            public void result(String value) {
                JSObject ret = new JSObject();
                ret.put("value", value);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void savePackProgress(PluginCall call) {
        // All three keys are required: getInt yields null for a missing key, and unboxing that
        // null into an int throws instead of rejecting the call.
        int packId = call.getInt("packId");
        int level = call.getInt("level");
        int value = call.getInt("value");

        implementation.savePackProgress(packId, level, value);
        call.resolve();
    }

    @PluginMethod
    public void updateStoreFiles(final PluginCall call) {
        // Resolves with a boolean, not the raw JSON string that getConfig and the other JSON
        // methods return.
        implementation.updateStoreFiles(getActivity().getApplicationContext(), new PQJsonResultCallback() {
            @Override
            public void result(String value) {
                // Defaults to false. For example, {"result":true} resolves true, while "{}" or
                // non-JSON text throws JSONException and leaves it false.
                boolean result = false;
                try {
                    result = new JSONObject(value).getBoolean("result");
                } catch (JSONException jsonException) {
                    // result already false
                }

                JSObject ret = new JSObject();
                ret.put("value", result);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void getIAPData(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("value", implementation.getIAPData());
        call.resolve(ret);
    }

    @PluginMethod
    public void purchaseIAP(PluginCall call) {
        String sku = call.getString("sku");
        // The web promise settles only when PQ reports the purchase outcome.
        implementation.purchaseIAP(sku, new PQBooleanResultCallback() {
            @Override
            public void result(boolean value) {
                Log.d(TAG, "PQPlugin: purchaseIAP | Result: " + value);

                JSObject ret = new JSObject();
                ret.put("value", value);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void consumeIAP(PluginCall call) {
        String sku = call.getString("sku");
        implementation.consumeIAP(sku, new PQBooleanResultCallback() {
            @Override
            public void result(boolean value) {
                JSObject ret = new JSObject();
                ret.put("value", value);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void initialiseScoreManager(PluginCall call) {
        String appId = call.getString("appId");
        String userId = call.getString("userId");

        implementation.initialiseScoreManager(appId, userId);
        call.resolve();
    }

    @PluginMethod
    public void registerScoreManagerUser(PluginCall call) {
        // The defaulting overloads mean missing keys never throw here, e.g. an empty call
        // registers "Anonymous" with "" and 0.
        String name = call.getString("name", "Anonymous");
        String picURL = call.getString("picURL", "");
        int initScore = call.getInt("initScore", 0);

        implementation.registerScoreManagerUser(name, picURL, initScore);
        call.resolve();
    }

    @PluginMethod
    public void updateScoreManagerScore(PluginCall call) {
        int score = call.getInt("score", 0);
        // With no arguments this passes (0, 1) to PQ.
        int scoreDelta = call.getInt("scoreDelta", 1);

        implementation.updateScoreManagerScore(score, scoreDelta);
        call.resolve();
    }

    @PluginMethod
    public void webGameReady(PluginCall call) {
        // Sends a process-local broadcast with the action "web-game-ready" through the application
        // context from App. It resolves at once whether or not any receiver is registered.
        Intent intent = new Intent("web-game-ready");
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
        call.resolve();
    }

    @PluginMethod
    public void checkPackFiles(PluginCall call) {
        int packId = call.getInt("packId");
        // As in savePackProgress, every key is unboxed, so a missing packId, isAnimated or
        // isRedownload throws.
        boolean isAnimated = call.getBoolean("isAnimated");
        boolean isRedownload = call.getBoolean("isRedownload");

        implementation.checkPackFiles(packId, isAnimated, isRedownload, new PQBooleanResultCallback() {
            @Override
            public void result(boolean value) {
                Log.d(TAG, "checkPackFiles | Result: " + value);

                JSObject ret = new JSObject();
                ret.put("value", value);
                call.resolve(ret);
            }
        });
    }

    @PluginMethod
    public void logAppEvent(PluginCall call) {
        String type = call.getString("type");
        String log = call.getString("log");
        Log.d(TAG, "logFirebaseEvent | Type: " + type + " | Log: " + log);

        implementation.logAppEvent(type, log);
        call.resolve();
    }

    @PluginMethod
    public void logFirebaseEvent(PluginCall call) {
        String eventName = call.getString("eventName");
        String eventData = call.getString("eventData");
        Log.d(TAG, "logFirebaseEvent | Name: " + eventName + " | Log: " + eventData);

        implementation.logFirebaseEvent(eventName, eventData);
        call.resolve();
    }

    @PluginMethod
    public void showUMPForm(PluginCall call) {
        // A missing "force" key yields null, and unboxing that null throws.
        boolean force = call.getBoolean("force");
        Log.d(TAG, "showUMPForm | Force: " + force);

        implementation.showUMPForm(force);
        call.resolve();
    }
}
