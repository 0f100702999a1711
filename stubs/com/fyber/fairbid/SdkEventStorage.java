// Stand-in for the FairBid SDK internals (not served here): stores SDK events; keeps what it is given.
package com.fyber.fairbid;

import android.content.Context;
import java.util.concurrent.ScheduledExecutorService;

public class SdkEventStorage {
    public final Context context;
    public final ScheduledExecutorService executorService;

    public SdkEventStorage(Context context, ScheduledExecutorService executorService) {
        this.context = context;
        this.executorService = executorService;
    }
}
