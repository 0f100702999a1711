// Stand-in for the Facebook SDK's app events (not reachable here): writes each event to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Events only go to logcat here, unlike the Facebook SDK, which sends them to Facebook.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent | " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder text = new StringBuilder("logEvent | ").append(eventName);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                text.append(" | ").append(key).append("=").append(parameters.get(key));
            }
        }
        Log.i(TAG, text.toString());
    }
}
