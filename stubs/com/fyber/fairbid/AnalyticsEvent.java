// Stand-in for the FairBid SDK internals (not served here): analytics events and their factory.
package com.fyber.fairbid;

import android.content.Context;

import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.SessionTracker;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.sdk.session.UserSessionManager;

public class AnalyticsEvent {

    public static class Factory {
        public final Context context;
        public final SdkProduct product;
        public final AdStore adStore;
        public final Utils.Clock clock;
        public final EventTracker eventTracker;
        public final SessionTracker sessionTracker;
        public final UserSessionManager userSessionManager;

        public Factory(
                Context context,
                SdkProduct product,
                AdStore adStore,
                Utils.Clock clock,
                EventTracker eventTracker,
                SessionTracker sessionTracker,
                UserSessionManager userSessionManager) {
            this.context = context;
            this.product = product;
            this.adStore = adStore;
            this.clock = clock;
            this.eventTracker = eventTracker;
            this.sessionTracker = sessionTracker;
            this.userSessionManager = userSessionManager;
        }
    }
}
