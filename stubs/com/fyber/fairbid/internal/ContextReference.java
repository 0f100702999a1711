// Stand-in for the FairBid SDK internals (not served here): holds the application context and the foreground activity.
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContextReference implements ActivityProvider {
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Context applicationContext;
    private volatile Activity foregroundActivity;

    public ContextReference() {
    }

    /** May be null until a context is set. */
    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return applicationContext;
    }

    @Override
    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public void setForegroundActivity(Activity activity) {
        Activity old = foregroundActivity;
        foregroundActivity = activity;
        if (activity != null && applicationContext == null) {
            applicationContext = activity.getApplicationContext();
        }
        for (ActivityListener listener : listeners) {
            listener.onActivityChanged(old, activity);
        }
    }

    @Override
    public void addActivityListener(ActivityListener listener) {
        listeners.add(listener);
    }
}
