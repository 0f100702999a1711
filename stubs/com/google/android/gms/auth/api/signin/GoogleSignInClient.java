// Stand-in for Google Sign-In's client (play-services-auth, not reachable here): sign-in intent, local sign-out.
package com.google.android.gms.auth.api.signin;

import android.util.Log;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The action of the intent getSignInIntent gives. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Clears only the local account, unlike the real call through Play services.
     */
    public Task<Void> signOut() {
        Log.d("GoogleSignInClient", "signOut");
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
