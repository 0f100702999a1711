/*
 * Listens for a broadcast carrying an adsEnabled flag, true when absent, and mirrors it into
 * App.gowAdsEnabled.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LTVBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "LTVBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean newGowSetting = intent.getBooleanExtra("adsEnabled", true);
        Log.d(TAG, "onReceive | GOWSetting: " + newGowSetting);

        // Only a changed value updates the flag and notifies PlatformHelper, so repeated
        // broadcasts with the same value do nothing.
        if (newGowSetting != App.gowAdsEnabled) {
            App.gowAdsEnabled = intent.getBooleanExtra("adsEnabled", true);
            Log.d(TAG, "onReceive | Update adsEnabled: " + (App.gowAdsEnabled) + " | Package: " + intent.getPackage());
            PlatformHelper.getInstance().sendAdEnabledStatusUpdatedEvent(App.gowAdsEnabled);
        }
    }
}
