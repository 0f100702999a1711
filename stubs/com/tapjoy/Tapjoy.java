// Stand-in for the Tapjoy SDK (not served here): connecting succeeds at once; placements are TJPlacement stand-ins.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static volatile boolean connected;
    private static volatile String sdkKey;
    private static volatile boolean advertisingIdOptedOut;
    private static volatile boolean debugEnabled;
    private static volatile Activity activity;
    private static volatile TJVideoListener videoListener;

    private Tapjoy() {
    }

    public static String getVersion() {
        return "12.10.0";
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void optOutAdvertisingID(Context context, boolean optOut) {
        advertisingIdOptedOut = optOut;
    }

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    public static void connect(Context context, String key, Hashtable<String, ?> flags, TJConnectListener listener) {
        // Always succeeds at once on the calling thread and ignores the context and flags, where
        // the real connect reaches Tapjoy's servers.
        sdkKey = key;
        connected = true;
        if (listener != null) {
            listener.onConnectSuccess();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    /** There is no Tapjoy server here to hand out a user token. */
    public static String getUserToken() {
        return null;
    }

    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    static TJVideoListener getVideoListener() {
        return videoListener;
    }
}
