package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import io.ionic.portals.PortalView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test-only host for a portal no screen of the app shows (MP_PORTAL, RANK_PORTAL): it builds the PortalView in
 * code. Also plays the page's side for what WebPage.call does not: listeners and calls that never resolve.
 */
public class PortalHostActivity extends AppCompatActivity {

    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
    private static int callbackId;

    final List<JSONObject> replies = new ArrayList<>();

    PortalView portal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portal = new PortalView(this, getIntent().getStringExtra("portal"));
        setContentView(portal);
    }

    /** Opens the portal and lets the app's sign-in finish. */
    static PortalHostActivity open(String portalId) {
        Intent intent = new Intent().putExtra("portal", portalId);
        PortalHostActivity host = Robolectric.buildActivity(PortalHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    Bridge bridge() {
        return portal.getBridge();
    }

    /** Posts pluginId.methodName(options) as the page does and returns the call's id; no reply is awaited. */
    String post(String pluginId, String methodName, JSONObject options) throws Exception {
        String id = "p" + ++callbackId;
        JSONObject message = new JSONObject()
            .put("callbackId", id).put("pluginId", pluginId).put("methodName", methodName).put("options", options);
        ((MessageHandler) shadowOf(bridge().getWebView()).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return id;
    }

    /** The page's pluginId.addListener(eventName); the events come back as replies to the returned id. */
    String listen(String pluginId, String eventName) throws Exception {
        return post(pluginId, "addListener", new JSONObject().put("eventName", eventName));
    }

    /** Calls pluginId.methodName(options) as the page does and returns the data of its reply (null if none came). */
    JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        String id = post(pluginId, methodName, options);
        pumpUntil(() -> !repliesTo(id).isEmpty());
        return repliesTo(id).isEmpty() ? null : repliesTo(id).get(0);
    }

    /** Runs the main looper until done (at most 10 s of wall time), keeping the replies handed to the page. */
    boolean pumpUntil(BooleanSupplier done) throws Exception {
        WebView webView = bridge().getWebView();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String seen = shadowOf(webView).getLastEvaluatedJavascript();
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js != seen && js.startsWith(FROM_NATIVE)) {
                seen = js;
                replies.add(new JSONObject(js.substring(FROM_NATIVE.length(), js.lastIndexOf(')'))));
            }
        }
        return done.getAsBoolean();
    }

    /** The data of the replies so far to callback id, in order. */
    List<JSONObject> repliesTo(String id) {
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject reply : replies) {
            if (id.equals(reply.optString("callbackId"))) {
                data.add(reply.optJSONObject("data"));
            }
        }
        return data;
    }
}
