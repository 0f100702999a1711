// Stand-in for an ironSource AdQuality SDK internal (not reachable here): logs an internal error.
package com.ironsource.adqualitysdk.sdk.i;

import android.util.Log;

public final class jy {
    private jy() {}

    /** Logs the message and exception under the tag. Nothing is reported anywhere, so report is unused. */
    public static void ﾇ(String tag, String message, Exception e, boolean report) {
        Log.e(tag, message, e);
    }
}
