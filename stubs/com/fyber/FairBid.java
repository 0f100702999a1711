// Stand-in for the FairBid SDK (not served here): configured with an app id; starting it needs nothing more.
package com.fyber;

import android.app.Activity;
import android.util.Log;

import com.fyber.fairbid.internal.Logger;

public class FairBid {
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

    /**
     * Only logs the app id here; the SDK starts itself.
     */
    public void start(Activity activity) {
        Log.d("FairBid", "start | App id: " + appId);
    }

    public static void showTestSuite(Activity activity) {
        // There is no test suite screen here; the call is only logged.
        Log.d("FairBid", "showTestSuite");
    }
}
