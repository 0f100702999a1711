// Stand-in for the Cloud Functions for Firebase client SDK (not reachable here): a callable function that no one here
// can run.
package com.google.firebase.functions;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @NonNull
    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.forException(new FirebaseFunctionsException("No server here runs the function " + name,
                FirebaseFunctionsException.Code.NOT_FOUND));
    }
}
