// Stand-in for the Cloud Firestore SDK (not reachable here): a query over one collection of the local store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String collectionPath;
    // Pairs of field path and value: the field must be an array holding the value.
    private final List<Object[]> arrayContains;

    Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> arrayContains) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.arrayContains = arrayContains;
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        List<Object[]> filters = new ArrayList<>(arrayContains);
        filters.add(new Object[] {field, FirebaseFirestore.encode(value, false, true)});
        return new Query(firestore, collectionPath, Collections.unmodifiableList(filters));
    }

    // Told now and whenever the documents the query finds change.
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener);
    }

    boolean matches(Map<String, Object> fields) {
        for (Object[] filter : arrayContains) {
            Object value = FirebaseFirestore.getField(fields, (String) filter[0]);
            // Uses equals(), so 1L misses 1.0, which Firestore counts as equal.
            if (!(value instanceof List) || !((List<?>) value).contains(filter[1])) {
                return false;
            }
        }
        return true;
    }
}
