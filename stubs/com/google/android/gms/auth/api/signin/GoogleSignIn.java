// Stand-in for Google Sign-In (play-services-auth, not reachable here): accounts come from result-intent extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/** With no Google account service, an account comes only from the extras a test puts in the sign-in result intent. */
public final class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";

    /** Extras of a sign-in result intent that describe the signed-in account (the id is required). */
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.EXTRA_ID_TOKEN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";

    /** The status code of a sign-in the user left without choosing an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account of the last successful sign-in, or null if there was none or it was signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /**
     * Unlike the real method, which reads the account Google Play services put in the result, this
     * stub builds one from the EXTRA_ strings and fails without EXTRA_ID.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            Log.d(TAG, "getSignedInAccountFromIntent | no account in the result");
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        // Same-package constructor of the real GoogleSignInAccount: version, id, id token, email,
        // display name, photo, server auth code, expiry (seconds), obfuscated id, granted scopes,
        // given name, family name.
        long expirySecs = System.currentTimeMillis() / 1000L + 3600L;
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME), null, null,
                expirySecs, id, new ArrayList<Scope>(), null, null);
        lastSignedInAccount = account;
        Log.d(TAG, "getSignedInAccountFromIntent | signed in: " + id);
        return Tasks.forResult(account);
    }

    static void signOut() {
        lastSignedInAccount = null;
    }
}
