// Stand-in for the Cloud Storage for Firebase SDK (not reachable here): hears how far a local transfer has got.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public interface OnProgressListener<ProgressT> {
    void onProgress(@NonNull ProgressT snapshot);
}
