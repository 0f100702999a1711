// Stand-in for the Cloud Firestore SDK (not reachable here): markers that the local store turns into a deletion or
// the time of the write.
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue DELETE = new FieldValue("FieldValue.delete()");
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue("FieldValue.serverTimestamp()");

    private final String name;

    private FieldValue(String name) {
        this.name = name;
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    boolean isServerTimestamp() {
        return this == SERVER_TIMESTAMP;
    }

    @Override
    public String toString() {
        return name;
    }
}
