// Stand-in for the FairBid SDK internals (not served here): stores the adapters' configuration; keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;

public class AdapterConfigStore {
    public final Context context;
    public final DeviceIdentifier deviceIdentifier;

    public AdapterConfigStore(Context context, DeviceIdentifier deviceIdentifier) {
        this.context = context;
        this.deviceIdentifier = deviceIdentifier;
    }
}
