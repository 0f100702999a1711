// Stand-in for the Cloud Storage for Firebase SDK (not reachable here): a write of bytes or a file into the local
// storage folder.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    /**
     * Holds no byte counts, unlike the SDK.
     */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
