// Stand-in for the Cloud Firestore SDK (not reachable here): whether a snapshot shows this device's own write.
package com.google.firebase.firestore;

/**
 * No isFromCache() here, unlike the real class.
 */
public class SnapshotMetadata {

    private final boolean pendingWrites;

    SnapshotMetadata(boolean pendingWrites) {
        this.pendingWrites = pendingWrites;
    }

    // True for the listener events that a write made through this API causes; false for get() and for the first
    // event a new listener hears.
    public boolean hasPendingWrites() {
        return pendingWrites;
    }
}
