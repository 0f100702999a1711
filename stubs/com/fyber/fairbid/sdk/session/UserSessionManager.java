// Stand-in for the FairBid SDK internals (not served here): manages user sessions over their storage.
package com.fyber.fairbid.sdk.session;

import com.fyber.fairbid.internal.Utils;

public class UserSessionManager {
    private final UserSessionStorage storage;
    public final Utils.Clock clock;

    public UserSessionManager(UserSessionStorage storage, Utils.Clock clock) {
        this.storage = storage;
        this.clock = clock;
    }

    public UserSessionStorage getStorage() {
        return storage;
    }
}
