// Stand-in for the Firebase Realtime Database SDK (not reachable here): a value that cannot be stored or read as asked.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
