// Stand-in for the OneSignal push SDK v5 (not reachable here): a user with no push subscription id.
package com.onesignal;

import com.onesignal.user.IUserManager;
import com.onesignal.user.subscriptions.IPushSubscription;

public final class OneSignal {
    private static final IPushSubscription pushSubscription = new IPushSubscription() {
        @Override
        public String getId() {
            // This stub always gives null; the real SDK returns an id once the device is
            // registered for push.
            return null;
        }
    };

    private static final IUserManager user = new IUserManager() {
        @Override
        public IPushSubscription getPushSubscription() {
            return pushSubscription;
        }
    };

    private OneSignal() {
    }

    public static IUserManager getUser() {
        return user;
    }
}
