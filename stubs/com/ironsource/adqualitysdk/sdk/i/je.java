// Stand-in for an ironSource AdQuality SDK internal (not reachable here): lifecycle callback with empty bodies to override.
package com.ironsource.adqualitysdk.sdk.i;

import android.app.Activity;
import android.os.Bundle;

public abstract class je implements jc {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
