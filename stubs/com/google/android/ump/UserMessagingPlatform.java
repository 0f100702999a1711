// Stand-in for Google's User Messaging Platform (not reachable here): one consent state per application.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public final class UserMessagingPlatform {
    private static final Map<Context, ConsentInformation> consentInformations = new WeakHashMap<>();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (consentInformations) {
            ConsentInformation info = consentInformations.get(app);
            if (info == null) {
                info = new ConsentInformation();
                consentInformations.put(app, info);
            }
            return info;
        }
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        final ConsentForm form = new ConsentForm(getConsentInformation(context));
        // Unlike the real SDK, loading never reaches a server or fails: the failure listener is
        // ignored and success is posted on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentFormLoadSuccess(form);
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
