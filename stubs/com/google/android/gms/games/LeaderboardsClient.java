// Stand-in for Play Games v1 leaderboards (not reachable here): logs scores, gives a leaderboard intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private static final String TAG = "LeaderboardsClient";

    /** The action of the intent getLeaderboardIntent gives; the leaderboard id is in EXTRA_LEADERBOARD_ID. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Only logs; the real client sends the score to Play Games services.
     */
    public void submitScore(String leaderboardId, long score) {
        if (account == null) {
            Log.d(TAG, "submitScore | no signed-in player, not submitted: " + leaderboardId + " = " + score);
            return;
        }
        Log.d(TAG, "submitScore | " + leaderboardId + " = " + score + " | player " + account.getId());
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // Built locally; the real client gets this intent from Play Games services.
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        return Tasks.forResult(intent);
    }
}
