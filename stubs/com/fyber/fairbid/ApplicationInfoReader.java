// Stand-in for the FairBid SDK internals (not served here): reads the application info (the context may be null); keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;

public class ApplicationInfoReader {
    public final Context context;

    public ApplicationInfoReader(Context context) {
        this.context = context;
    }
}
