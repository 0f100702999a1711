// Stand-in for the Firebase Auth SDK (not reachable here): the result of a local sign-in.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
