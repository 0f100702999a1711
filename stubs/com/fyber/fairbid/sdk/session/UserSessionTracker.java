// Stand-in for the FairBid SDK internals (not served here): tracks user sessions; keeps what it is given.
package com.fyber.fairbid.sdk.session;

import com.fyber.fairbid.internal.Utils;
import java.util.concurrent.ScheduledExecutorService;

public class UserSessionTracker {
    public final ScheduledExecutorService executorService;
    public final Utils.Clock clock;
    public final UserSessionManager userSessionManager;
    public final UserSessionStorage storage;

    public UserSessionTracker(
            ScheduledExecutorService executorService,
            Utils.Clock clock,
            UserSessionManager userSessionManager,
            UserSessionStorage storage) {
        this.executorService = executorService;
        this.clock = clock;
        this.userSessionManager = userSessionManager;
        this.storage = storage;
    }
}
