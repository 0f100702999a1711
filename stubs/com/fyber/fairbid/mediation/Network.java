// Stand-in for the FairBid SDK internals (not served here): the mediated networks that have adapters here.
package com.fyber.fairbid.mediation;

public enum Network {
    TAPJOY("Tapjoy");

    private final String canonicalName;

    Network(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}
