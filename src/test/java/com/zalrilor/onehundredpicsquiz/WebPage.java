package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import io.ionic.portals.PortalView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the web page's side of a Capacitor bridge: posts the JSON that native-bridge.js sends and
 * reads what the native side hands back to the WebView. A WebPage object is the page of a portal's screen, for
 * listeners and calls that never resolve.
 */
final class WebPage {

    /**
     * Capacitor hands a reply to the page as this call; the JSON is what lies between the prefix
     * and the last ')', so window.Capacitor.fromNative({"callbackId":"p1"}) gives
     * {"callbackId":"p1"}.
     */
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
    /**
     * Static, so ids run p1, p2 and onward across every WebPage in the run and never clash between
     * pages.
     */
    private static int callbackId;

    final Bridge bridge;
    private final List<JSONObject> replies = new ArrayList<>();

    private WebPage(Bridge bridge) {
        this.bridge = bridge;
    }

    /** The page shown by a portal screen of the app. */
    WebPage(PortalActivity screen) {
        this(((PortalView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getBridge());
    }

    /** Opens the app's screen of the portal as an intent naming it does, and lets the app's sign-in finish. */
    static PortalActivity open(String portalId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class).putExtra("portal", portalId);
        // Throws if PortalActivity is missing from the manifest, before any screen is built.
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        PortalActivity screen = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
        // Runs only tasks due now; work delayed on the looper's clock is still pending on return.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Posts pluginId.methodName(options) as the page does and returns the call's id; no reply is awaited. */
    String post(String pluginId, String methodName, JSONObject options) throws Exception {
        // Pre-increment, so the first id is "p1".
        String id = "p" + ++callbackId;
        JSONObject message = new JSONObject()
            .put("callbackId", id).put("pluginId", pluginId).put("methodName", methodName).put("options", options);
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return id;
    }

    /** The page's pluginId.addListener(eventName); the events come back as replies to the returned id. */
    String listen(String pluginId, String eventName) throws Exception {
        return post(pluginId, "addListener", new JSONObject().put("eventName", eventName));
    }

    /** Calls pluginId.methodName(options) as the page does and returns the data of its reply (null if none came). */
    JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        JSONObject reply = await(post(pluginId, methodName, options));
        // Null both when no reply came and when the reply has no data object.
        return reply == null ? null : reply.optJSONObject("data");
    }

    /** Runs the main looper until the reply to callback id comes, and returns its JSON (null if none came). */
    private JSONObject await(String id) throws Exception {
        pumpUntil(() -> reply(id) != null);
        return reply(id);
    }

    private JSONObject reply(String id) {
        for (JSONObject reply : replies) {
            if (id.equals(reply.optString("callbackId"))) {
                return reply;
            }
        }
        return null;
    }

    /** Runs the main looper until done (at most 10 s of wall time), keeping the replies handed to the page. */
    boolean pumpUntil(BooleanSupplier done) throws Exception {
        WebView webView = bridge.getWebView();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Starts from the script already evaluated, so a reply seen before this call is not added
        // again.
        String seen = shadowOf(webView).getLastEvaluatedJavascript();
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idle means nothing is due now; the short sleep lets other threads post work, and the
            // deadline bounds the wait.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // One task at a time, so each reply is read before a later script replaces the last
            // evaluated one.
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Identity comparison: an unchanged last script is the same object and is skipped,
            // while a new script with equal text is still taken.
            if (js != null && js != seen && js.startsWith(FROM_NATIVE)) {
                seen = js;
                replies.add(new JSONObject(js.substring(FROM_NATIVE.length(), js.lastIndexOf(')'))));
            }
        }
        // Checked again, so false means the 10 s deadline passed first.
        return done.getAsBoolean();
    }

    /** The data of the replies so far to callback id, in order. */
    List<JSONObject> repliesTo(String id) {
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject reply : replies) {
            if (id.equals(reply.optString("callbackId"))) {
                // Null where a reply holds no data object.
                data.add(reply.optJSONObject("data"));
            }
        }
        return data;
    }

    /** Robolectric's WebView reports no package; Capacitor needs a recent one. */
    static void installWebView() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** Calls pluginId.methodName(options) and returns the reply's JSON, or null if none came in time. */
    static JSONObject call(Bridge bridge, String pluginId, String methodName, JSONObject options) throws Exception {
        WebPage page = new WebPage(bridge);
        // A throwaway page: replies to this id after the first are not kept.
        return page.await(page.post(pluginId, methodName, options));
    }
}
