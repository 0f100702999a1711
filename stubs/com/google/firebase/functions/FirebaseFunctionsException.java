// Stand-in for the Cloud Functions for Firebase client SDK (not reachable here): why a callable function call failed.
package com.google.firebase.functions;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {

    /**
     * Only NOT_FOUND here; the real enum has many codes.
     */
    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    FirebaseFunctionsException(String message, Code code) {
        super(message);
        this.code = code;
    }

    @NonNull
    public Code getCode() {
        return code;
    }
}
