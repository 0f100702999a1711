// Stand-in for the Firebase Auth SDK (not reachable here): makes Google credentials for the local sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    // The ID token names the user; the access token is used only when there is no ID token.
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
