// Stand-in for an ironSource AdQuality SDK internal (not reachable here): listener for an app going to the background and back.
package com.ironsource.adqualitysdk.sdk.i;

import android.app.Activity;

public interface jf {
    /** The app came back to the foreground with this activity. */
    void ﻛ(Activity activity);

    /** The app went to the background from this activity. */
    void ﾒ(Activity activity);
}
