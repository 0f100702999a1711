// Stand-in for the Firebase Auth SDK (not reachable here): a provider id and the token the provider gave.
package com.google.firebase.auth;

public class AuthCredential {

    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("A " + providerId + " credential needs a token");
        }
        this.providerId = providerId;
        this.token = token;
    }
}
