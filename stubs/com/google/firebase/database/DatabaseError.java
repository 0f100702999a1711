// Stand-in for the Firebase Realtime Database SDK (not reachable here): why a listener was cancelled. The local tree
// has no access rules, so nothing cancels a listener here.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
