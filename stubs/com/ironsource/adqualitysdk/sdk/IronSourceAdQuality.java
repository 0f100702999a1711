// Stand-in for the ironSource AdQuality SDK (not reachable here): records the key and reports success.
package com.ironsource.adqualitysdk.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.adqualitysdk.sdk.i.ja;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    private String appKey;

    private IronSourceAdQuality() {}

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    /**
     * Records the key, hooks the lifecycle registry to the Application (so its callbacks hear of
     * activities) and tells the config's listener the init succeeded.
     */
    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.appKey = appKey;
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ja.ﻛ().register((Application) appContext);
        }
        final ISAdQualityInitListener listener = config != null ? config.getAdQualityInitListener() : null;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.adQualitySdkInitSuccess();
                }
            });
        }
    }
}
