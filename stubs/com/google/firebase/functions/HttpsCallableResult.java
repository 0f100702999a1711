// Stand-in for the Cloud Functions for Firebase client SDK (not reachable here): what a callable function returned
// (never made here, as no function can run).
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
