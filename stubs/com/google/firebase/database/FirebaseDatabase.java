// Stand-in for the Firebase Realtime Database SDK (not reachable here): a tree of values kept in memory on this
// machine for the life of the process, with its listeners told on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // The whole tree: null, or a Map<String, Object> whose leaves are String, Boolean, Long or Double.
    private Object root;
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.segments(path));
    }

    // ---- tree ----

    synchronized Object valueAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    void setValueAt(List<String> path, Object value) {
        Object encoded = encode(value);
        synchronized (this) {
            root = put(root, path, 0, encoded);
            for (Watch watch : watches) {
                if (startsWith(watch.path, path) || startsWith(path, watch.path)) {
                    watch.offer();
                }
            }
        }
    }

    // Returns node with the value put at path[index..]; empty maps are dropped.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    void addWatch(List<String> path, ValueEventListener listener) {
        synchronized (this) {
            Watch watch = new Watch(path, listener);
            watches.add(watch);
            watch.offer();
        }
    }

    synchronized void removeWatches(List<String> path, ValueEventListener listener) {
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.listener == listener && watch.path.equals(path)) {
                watch.removed = true;
                watches.remove(watch);
            }
        }
    }

    // One value listener. It is told when the value at its path differs from what it was last told.
    private final class Watch {

        final List<String> path;
        final ValueEventListener listener;
        private boolean told;
        private Object lastValue;
        boolean removed;

        Watch(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        // Called with the tree locked.
        void offer() {
            Object value = valueAt(path);
            if (told && Objects.equals(value, lastValue)) {
                return;
            }
            told = true;
            lastValue = value;
            final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FirebaseDatabase.this) {
                        if (removed) {
                            return;
                        }
                    }
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    // ---- values ----

    // Whole numbers become Long, fractions Double; maps are copied without their null entries; a list becomes a map
    // keyed "0", "1", ...; null (or an empty map) means no value.
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be strings: " + entry.getKey());
                }
                Object child = encode(entry.getValue());
                if (child != null) {
                    map.put((String) entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = encode(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Unlike the real SDK, which maps other objects by their public fields and getters, any
        // other type throws here.
        throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }
}
