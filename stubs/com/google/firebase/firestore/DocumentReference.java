// Stand-in for the Cloud Firestore SDK (not reachable here): a document of the local store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return FirebaseFirestore.lastSegment(path);
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, true));
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        // The task returned here is already complete and holds the document as stored at this
        // moment, whereas the real SDK's get() completes later, after reading from the server or
        // the cache.
        return Tasks.forResult(firestore.documentSnapshot(path, false));
    }

    // Replaces the whole document.
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        final Map<String, Object> fields = FirebaseFirestore.encodeFields(data, false);
        // The store changes before this returns, and the task returned is already complete,
        // whereas in the real SDK a write's task completes only once the server has accepted it.
        return firestore.change(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                return fields;
            }
        });
    }

    // With SetOptions.merge(): merges into the document, creating it if needed.
    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        final Map<String, Object> changes = FirebaseFirestore.encodeFields(data, true);
        return firestore.change(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                Map<String, Object> fields = current == null ? new HashMap<String, Object>() : current;
                FirebaseFirestore.merge(fields, changes);
                return fields;
            }
        });
    }

    @NonNull
    public Task<Void> update(@NonNull String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("update() needs field and value pairs");
        }
        Map<String, Object> updates = new LinkedHashMap<>();
        updates.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            if (!(moreFieldsAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("Field names must be strings: " + moreFieldsAndValues[i]);
            }
            updates.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(updates);
    }

    // Keys are field paths ("a.b" is field b of map a); the document must exist.
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        final Map<String, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            updates.put(entry.getKey(), value instanceof FieldValue
                    ? FirebaseFirestore.encode(value, true, false)
                    : FirebaseFirestore.encode(value, false, false));
        }
        return firestore.change(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                for (Map.Entry<String, Object> update : updates.entrySet()) {
                    FirebaseFirestore.setField(current, update.getKey(), update.getValue());
                }
                return current;
            }
        });
    }

    @NonNull
    public Task<Void> delete() {
        return firestore.change(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                return null;
            }
        });
    }

    // Told now and whenever the document changes.
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return firestore.watch(path, null, listener);
    }
}
