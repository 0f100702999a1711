// Stand-in for the Firebase Realtime Database SDK (not reachable here): the value at a location of the local tree as
// it was at one moment.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    // Null when there is no value.
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        Object node = value;
        String childKey = key;
        for (String segment : DatabaseReference.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            childKey = segment;
        }
        return new DataSnapshot(childKey, node);
    }

    public boolean exists() {
        return value != null;
    }

    // The value as the given type: Integer, Long or Double from a number, String, Boolean, Map, or Object for the
    // value as stored. Null when there is no value.
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (value == null) {
            return null;
        }
        Object converted = null;
        if (valueType == Integer.class && value instanceof Number) {
            long number = ((Number) value).longValue();
            if (number == ((Number) value).doubleValue() && number == (int) number) {
                converted = (int) number;
            }
        } else if (valueType == Long.class && value instanceof Number) {
            long number = ((Number) value).longValue();
            if (number == ((Number) value).doubleValue()) {
                converted = number;
            }
        } else if (valueType == Double.class && value instanceof Number) {
            converted = ((Number) value).doubleValue();
        } else if (valueType.isInstance(value)) {
            converted = FirebaseDatabase.copy(value);
        }
        if (converted == null) {
            throw new DatabaseException("Failed to convert value " + value + " of type "
                    + value.getClass().getName() + " to " + valueType.getName());
        }
        return valueType.cast(converted);
    }
}
