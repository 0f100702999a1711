// Stand-in for the FairBid SDK internals (not served here): the app's own info; keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;

public class AppInfo {
    public final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }
}
