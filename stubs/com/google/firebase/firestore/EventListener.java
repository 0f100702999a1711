// Stand-in for the Cloud Firestore SDK (not reachable here): hears snapshots of the local store.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
