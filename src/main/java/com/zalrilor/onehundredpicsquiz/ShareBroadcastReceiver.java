/*
 * Receives the broadcast that carries the share chooser's picked target, read from
 * EXTRA_CHOSEN_COMPONENT. It stores that app's package name in the static
 * App.shareChosenComponentName, where other code can read it later.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "ShareBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName selectedComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        Log.d(TAG, "onReceive | Component: " + selectedComponent.getPackageName());
        App.shareChosenComponentName = selectedComponent.getPackageName();
    }
}
