// Stand-in for the FairBid SDK (not served here): keeps the app id and marks the SDK started.
package com.fyber;

import android.app.Activity;
import android.util.Log;

import com.fyber.fairbid.internal.Logger;

public class FairBid {
    private static volatile FairBid started;

    private final String appId;

    private FairBid(String appId) {
        this.appId = appId;
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid(appId);
    }

    public FairBid enableLogs() {
        Logger.setEnabled(true);
        return this;
    }

    public void start(Activity activity) {
        started = this;
    }

    public String getAppId() {
        return appId;
    }

    public static boolean hasStarted() {
        return started != null;
    }

    public static void showTestSuite(Activity activity) {
        // There is no test suite screen here; the call is only logged.
        Log.d("FairBid", "showTestSuite");
    }
}
