// Stand-in for the Firebase Realtime Database SDK (not reachable here): a location in the local tree.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(segments(pathString));
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    // Null removes the value.
    @NonNull
    public Task<Void> setValue(Object value) {
        // The task is already complete; the real one completes when the server confirms.
        database.setValueAt(path, value);
        return Tasks.forResult(null);
    }

    // Told now and whenever the value here (or below) changes.
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.addWatch(path, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.removeWatches(path, listener);
    }

    /**
     * No key is rejected, unlike the real SDK, which forbids '.', '#', '$', '[' and ']'.
     */
    static List<String> segments(String pathString) {
        List<String> segments = new ArrayList<>();
        if (pathString != null) {
            for (String segment : pathString.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return Collections.unmodifiableList(segments);
    }
}
