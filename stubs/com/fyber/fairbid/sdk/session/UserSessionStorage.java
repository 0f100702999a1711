// Stand-in for the FairBid SDK internals (not served here): user session storage over shared preferences.
package com.fyber.fairbid.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSessionStorage {
    public final SharedPreferences preferences;

    public UserSessionStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferences sharedPrefs(Context context) {
        return context.getSharedPreferences("fairbid_user_session", Context.MODE_PRIVATE);
    }
}
