// Stand-in for the Cloud Firestore SDK (not reachable here): documents kept in memory on this machine for the life of
// the process, with their listeners told on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    // Stands for a field that is not there (a stored field may hold null).
    static final Object MISSING = new Object();

    // Documents by full path ("users/abc", "mplogs/abc/log/xyz"), so a collection's documents sort by id.
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch<?>> watches = new ArrayList<>();
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    // The documents are in memory whatever the settings say.
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    // ---- store ----

    interface Change {
        // Gets a copy of the stored fields (null if there is no document) and returns the new fields (null deletes).
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    Task<Void> change(String path, Change change) {
        synchronized (this) {
            Map<String, Object> current = documents.get(path);
            Map<String, Object> next;
            try {
                next = change.apply(current == null ? null : copyFields(current));
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
            if (next == null) {
                documents.remove(path);
            } else {
                documents.put(path, next);
            }
            // A write made through this API is the device's own write: its events carry pending writes.
            for (Watch<?> watch : watches) {
                if (watch.query == null ? watch.path.equals(path) : watch.query.collectionPath.equals(parentOf(path))) {
                    watch.offer(true);
                }
            }
        }
        // The task is complete on return; in the real SDK a write's task completes only once the
        // server acknowledges it.
        return Tasks.forResult(null);
    }

    synchronized DocumentSnapshot documentSnapshot(String path, boolean pendingWrites) {
        Map<String, Object> fields = documents.get(path);
        return new DocumentSnapshot(lastSegment(path), fields == null ? null : copyFields(fields), pendingWrites);
    }

    synchronized QuerySnapshot querySnapshot(Query query, boolean pendingWrites) {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
            if (parentOf(document.getKey()).equals(query.collectionPath) && query.matches(document.getValue())) {
                found.add(new QueryDocumentSnapshot(lastSegment(document.getKey()), copyFields(document.getValue()),
                        pendingWrites));
            }
        }
        return new QuerySnapshot(found);
    }

    ListenerRegistration watch(String path, Query query, EventListener<?> listener) {
        synchronized (this) {
            Watch<?> watch = new Watch<>(path, query, listener);
            watches.add(watch);
            watch.offer(false);
            return watch;
        }
    }

    // A test's own call: each live snapshot listener is told this error, as when the server refuses a listen, and
    // then hears nothing more, as after an error in the real SDK.
    public void failListeners(final FirebaseFirestoreException error) {
        final List<Watch<?>> failed;
        synchronized (this) {
            failed = new ArrayList<>(watches);
            watches.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Watch<?> watch : failed) {
                    watch.listener.onEvent(null, error);
                }
            }
        });
    }

    // One snapshot listener. It is told when what it looks at differs from what it was last told.
    private final class Watch<T> implements ListenerRegistration {

        final String path;
        final Query query;
        final EventListener<T> listener;
        private boolean told;
        private Object lastState;
        private boolean removed;

        @SuppressWarnings("unchecked")
        Watch(String path, Query query, EventListener<?> listener) {
            this.path = path;
            this.query = query;
            this.listener = (EventListener<T>) listener;
        }

        // Called with the store locked.
        @SuppressWarnings("unchecked")
        void offer(boolean pendingWrites) {
            final Object snapshot;
            Object state;
            if (query == null) {
                DocumentSnapshot document = documentSnapshot(path, pendingWrites);
                snapshot = document;
                state = document.exists() ? document.getData() : MISSING;
            } else {
                QuerySnapshot result = querySnapshot(query, pendingWrites);
                Map<String, Object> byId = new LinkedHashMap<>();
                for (QueryDocumentSnapshot document : result) {
                    byId.put(document.getId(), document.getData());
                }
                snapshot = result;
                state = byId;
            }
            if (told && state.equals(lastState)) {
                return;
            }
            told = true;
            lastState = state;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FirebaseFirestore.this) {
                        if (removed) {
                            return;
                        }
                    }
                    listener.onEvent((T) snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                removed = true;
                watches.remove(this);
            }
        }
    }

    // ---- paths ----

    // Checks a slash-separated path: no empty segment; an odd count of segments names a collection, even a document.
    static String checkPath(String path, boolean collection) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Path must be a non-empty string");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + path + "): empty segment");
            }
        }
        if ((segments.length % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document") + " path ("
                    + path + "): it has " + segments.length + " segments");
        }
        return path;
    }

    static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- values ----

    // Turns data given by the caller into stored values: whole numbers become Long, fractions Double, maps and lists
    // are copied, FieldValue.serverTimestamp() becomes the time now. FieldValue.delete() is kept (as the marker) only
    // where keepDeletes allows it.
    static Map<String, Object> encodeFields(Object data, boolean keepDeletes) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Document data must be a Map, not "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) encode(data, keepDeletes, false);
        return fields;
    }

    static Object encode(Object value, boolean keepDeletes, boolean inArray) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof FieldValue) {
            FieldValue fieldValue = (FieldValue) value;
            if (inArray) {
                throw new IllegalArgumentException(fieldValue + " cannot be used inside an array");
            }
            if (fieldValue.isServerTimestamp()) {
                // The device clock at encode time is stored. In the real SDK the server sets the
                // time, and a local snapshot shows null until then.
                return Timestamp.now();
            }
            if (!keepDeletes) {
                throw new IllegalArgumentException(
                        "FieldValue.delete() can only be used with update() and set() with SetOptions.merge()");
            }
            return fieldValue;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), encode(entry.getValue(), keepDeletes, false));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(encode(item, false, true));
            }
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) {
                list.add(encode(item, false, true));
            }
            return list;
        }
        // Date, GeoPoint, Blob, DocumentReference and custom objects end here and throw; the real
        // SDK stores them.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    // Merges the way set(data, SetOptions.merge()) does: maps merge field by field at every depth, any other value
    // replaces the stored one, FieldValue.delete() removes the field.
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof FieldValue) {
                target.remove(entry.getKey());
            } else if (value instanceof Map) {
                Object old = target.get(entry.getKey());
                Map<String, Object> into = old instanceof Map ? (Map<String, Object>) old : new HashMap<String, Object>();
                merge(into, (Map<String, Object>) value);
                target.put(entry.getKey(), into);
            } else {
                target.put(entry.getKey(), value);
            }
        }
    }

    // Sets (or, for FieldValue.delete(), removes) the field at a dotted path such as "a.b.c", making the maps on the
    // way.
    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> fields, String fieldPath, Object value) {
        String[] names = splitFieldPath(fieldPath);
        Map<String, Object> map = fields;
        for (int i = 0; i < names.length - 1; i++) {
            Object next = map.get(names[i]);
            if (!(next instanceof Map)) {
                if (value instanceof FieldValue) {
                    return;
                }
                next = new HashMap<String, Object>();
                map.put(names[i], next);
            }
            map = (Map<String, Object>) next;
        }
        if (value instanceof FieldValue) {
            map.remove(names[names.length - 1]);
        } else {
            map.put(names[names.length - 1], value);
        }
    }

    // The value at a dotted path, or MISSING.
    static Object getField(Map<String, Object> fields, String fieldPath) {
        Object value = fields;
        for (String name : splitFieldPath(fieldPath)) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(name)) {
                return MISSING;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    private static String[] splitFieldPath(String fieldPath) {
        if (fieldPath == null || fieldPath.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: " + fieldPath);
        }
        String[] names = fieldPath.split("\\.", -1);
        for (String name : names) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("Invalid field path: " + fieldPath);
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyFields(Map<String, Object> fields) {
        return (Map<String, Object>) copy(fields);
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }
}
