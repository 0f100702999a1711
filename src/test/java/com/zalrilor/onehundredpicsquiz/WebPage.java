package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web page's side of a Capacitor bridge: posts the JSON that native-bridge.js sends and
 * reads what the native side hands back to the WebView.
 */
final class WebPage {

    private static int callbackId;

    private WebPage() {}

    /** Robolectric's WebView reports no package; Capacitor needs a recent one. */
    static void installWebView() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** Calls pluginId.methodName(options) and returns the reply's JSON, or null if none came in time. */
    static JSONObject call(Bridge bridge, String pluginId, String methodName, JSONObject options, List<JSONObject> events) throws Exception {
        String id = String.valueOf(++callbackId);
        JSONObject message = new JSONObject()
            .put("callbackId", id).put("pluginId", pluginId).put("methodName", methodName).put("options", options);
        WebView webView = bridge.getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String seen = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js == null || js.equals(seen)) {
                continue;
            }
            seen = js;
            JSONObject reply = parse(js);
            if (reply == null) {
                continue;
            }
            if (id.equals(reply.optString("callbackId"))) {
                return reply;
            }
            if (events != null && reply.has("eventName")) {
                events.add(reply);
            }
        }
        return null;
    }

    static JSONObject call(Bridge bridge, String pluginId, String methodName, JSONObject options) throws Exception {
        return call(bridge, pluginId, methodName, options, new ArrayList<>());
    }

    private static JSONObject parse(String js) throws Exception {
        String prefix = "window.Capacitor.fromNative(";
        int start = js.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        return new JSONObject(js.substring(start + prefix.length(), js.lastIndexOf(')')));
    }
}
