// Stand-in for the OneSignal push SDK v5 (not reachable here): the current user.
package com.onesignal.user;

import com.onesignal.user.subscriptions.IPushSubscription;

public interface IUserManager {
    IPushSubscription getPushSubscription();
}
