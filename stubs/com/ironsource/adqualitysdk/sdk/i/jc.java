// Stand-in for an ironSource AdQuality SDK internal (not reachable here): activity lifecycle callback kept by the ja registry.
package com.ironsource.adqualitysdk.sdk.i;

import android.app.Application;

public interface jc extends Application.ActivityLifecycleCallbacks {
}
