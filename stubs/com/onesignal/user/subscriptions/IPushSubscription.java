// Stand-in for the OneSignal push SDK v5 (not reachable here): the user's push subscription.
package com.onesignal.user.subscriptions;

public interface IPushSubscription {
    /** The subscription id, or null while no push service has registered one. */
    String getId();
}
