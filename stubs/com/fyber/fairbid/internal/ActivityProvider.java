// Stand-in for the FairBid SDK internals (not served here): tells which activity is in the foreground.
package com.fyber.fairbid.internal;

import android.app.Activity;

public interface ActivityProvider {

    interface ActivityListener {
        void onActivityChanged(Activity oldActivity, Activity currentActivity);
    }

    Activity getForegroundActivity();

    void addActivityListener(ActivityListener listener);
}
