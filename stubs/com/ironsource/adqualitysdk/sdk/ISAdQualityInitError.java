// Stand-in for the ironSource AdQuality SDK's init error (not reachable here): a description.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityInitError {
    private final String description;

    public ISAdQualityInitError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
