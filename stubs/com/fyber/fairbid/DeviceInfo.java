// Stand-in for the FairBid SDK internals (not served here): device information; keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;

public class DeviceInfo {
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }
}
