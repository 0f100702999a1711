/*
 * Implements ComponentCallbacks2 and reacts only when the app's whole UI has been hidden, as when
 * it moves to the background. At that point it resets two App flags, specialOfferChecked and
 * timeCheckSinceBackground, to false.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

public class MemoryBoss implements ComponentCallbacks2 {

    private String TAG = "MemoryBoss";

    public void onConfigurationChanged(Configuration configuration) {}

    @Override
    public void onTrimMemory(int level) {
        // Every other trim level is ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "Gone to Background - Notify PopAds");
            App.specialOfferChecked = false;
            App.timeCheckSinceBackground = false;
        }
    }

    public void onLowMemory() {}
}
