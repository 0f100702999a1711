// Stand-in for the FairBid SDK internals (not served here): a network adapter's configuration values.
package com.fyber.fairbid.mediation.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdapterConfiguration {
    private final Map<String, String> values;

    public AdapterConfiguration(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    /** Null when the key is not configured. */
    public String getValue(String key) {
        return values.get(key);
    }
}
