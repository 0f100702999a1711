// Stand-in for the FairBid SDK internals (not served here): stores the placements (the context may be null); keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;

public class PlacementsStore {
    public final Context context;

    public PlacementsStore(Context context) {
        this.context = context;
    }
}
