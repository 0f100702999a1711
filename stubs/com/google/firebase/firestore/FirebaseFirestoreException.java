// Stand-in for the Cloud Firestore SDK (not reachable here): why an operation on the local store failed.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    /**
     * Only two of the real SDK's many codes.
     */
    public enum Code {
        NOT_FOUND,
        PERMISSION_DENIED
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
