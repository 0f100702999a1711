// Stand-in for the Firebase Auth SDK (not reachable here): makes Facebook credentials for the local sign-in.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
