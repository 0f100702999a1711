// Stand-in for Play Games v1 achievements (not reachable here): logs unlocks, gives an achievements intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private static final String TAG = "AchievementsClient";

    /** The action of the intent getAchievementsIntent gives. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Only logs; the real client sends unlocks to Play Games services.
     */
    public void unlock(String achievementId) {
        if (account == null) {
            Log.d(TAG, "unlock | no signed-in player, not unlocked: " + achievementId);
            return;
        }
        Log.d(TAG, "unlock | " + achievementId + " | player " + account.getId());
    }

    public Task<Intent> getAchievementsIntent() {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // Built locally; the real client gets it from Play Games services.
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
