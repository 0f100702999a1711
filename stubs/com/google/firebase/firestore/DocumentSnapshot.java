// Stand-in for the Cloud Firestore SDK (not reachable here): a document of the local store as it was at one moment.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    // Null when there is no document.
    private final Map<String, Object> fields;
    private final SnapshotMetadata metadata;

    DocumentSnapshot(String id, Map<String, Object> fields, boolean pendingWrites) {
        this.id = id;
        this.fields = fields;
        this.metadata = new SnapshotMetadata(pendingWrites);
    }

    /**
     * Package-private in this stub; public in the real SDK.
     */
    String getId() {
        return id;
    }

    public boolean exists() {
        return fields != null;
    }

    // A copy of the fields, or null when there is no document. Whole numbers are Long, fractions Double.
    public Map<String, Object> getData() {
        return fields == null ? null : FirebaseFirestore.copyFields(fields);
    }

    // Field names may be dotted paths ("a.b").
    public boolean contains(@NonNull String field) {
        return fields != null && FirebaseFirestore.getField(fields, field) != FirebaseFirestore.MISSING;
    }

    public Object get(@NonNull String field) {
        if (fields == null) {
            return null;
        }
        Object value = FirebaseFirestore.getField(fields, field);
        return value == FirebaseFirestore.MISSING ? null : FirebaseFirestore.copy(value);
    }

    public Long getLong(@NonNull String field) {
        Object value = get(field);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a number: " + value);
        }
        return ((Number) value).longValue();
    }

    public String getString(@NonNull String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a string: " + value);
        }
        return (String) value;
    }

    @NonNull
    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
