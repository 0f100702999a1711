// Stand-in for the Cloud Storage for Firebase SDK (not reachable here): objects are files under a local folder, the
// one the system property "firebase.storage.dir" names, else <application files dir>/firebase-storage. There is one
// bucket: every gs:// URL and the default bucket lead to that folder.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    // Kept, though with local files no operation is ever retried.
    private long maxOperationRetryTimeMillis = 120000;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    // "gs://<bucket>/<path>": the path names the object.
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Only gs:// URLs are served here: " + fullUrl);
        }
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        if (rest.isEmpty() || slash == 0) {
            throw new IllegalArgumentException("The URL names no bucket: " + fullUrl);
        }
        return getReference().child(slash < 0 ? "" : rest.substring(slash + 1));
    }

    public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) {
        this.maxOperationRetryTimeMillis = maxTransferRetryMillis;
    }

    // Read at each operation, so the setting may change while the app runs.
    File folder() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
    }
}
