// Stand-in for the FairBid SDK internals (not served here): the registry of ad networks; keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;

public class NetworkRegistry {
    public final Context context;

    public NetworkRegistry(Context context) {
        this.context = context;
    }
}
