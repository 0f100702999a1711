// Stand-in for an ironSource AdQuality SDK internal (not reachable here): registry of lifecycle callbacks; once
// registered with the Application it hands every activity lifecycle event to each callback kept.
package com.ironsource.adqualitysdk.sdk.i;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ja implements Application.ActivityLifecycleCallbacks {
    private static final ja INSTANCE = new ja();

    private final CopyOnWriteArrayList<jc> callbacks = new CopyOnWriteArrayList<>();
    private Application application;

    private ja() {}

    public static ja ﻛ() {
        return INSTANCE;
    }

    /** Keeps the callback (once). */
    public final void ｋ(jc callback) {
        if (callback != null) {
            callbacks.addIfAbsent(callback);
        }
    }

    /** Drops the callback. */
    public final void ﻛ(jc callback) {
        callbacks.remove(callback);
    }

    /** Listens to the Application's activity lifecycle; a second call for the same Application does nothing. */
    public final synchronized void register(Application app) {
        if (app == null || app == application) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        for (jc callback : callbacks) {
            callback.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (jc callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (jc callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (jc callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (jc callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (jc callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (jc callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
