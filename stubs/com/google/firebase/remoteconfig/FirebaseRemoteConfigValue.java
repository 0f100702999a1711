// Stand-in for the Firebase Remote Config SDK (not reachable here): one config value, kept as text.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import java.util.Locale;

public class FirebaseRemoteConfigValue {

    // Null for a key that has no value: it reads as "", 0 and false.
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    @NonNull
    public String asString() {
        return value == null ? "" : value;
    }

    // Throws IllegalArgumentException if the text is not a whole number.
    public long asLong() {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    // True for 1, true, t, yes, y, on; false for 0, false, f, no, n, off and ""; anything else throws
    // IllegalArgumentException.
    boolean asBoolean() {
        // Package-private here; the SDK's asBoolean is public.
        if (value == null) {
            return false;
        }
        String text = value.trim().toLowerCase(Locale.ROOT);
        switch (text) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            case "": case "0": case "false": case "f": case "no": case "n": case "off":
                return false;
            default:
                throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }
    }
}
