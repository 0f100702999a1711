// Stand-in for the FairBid SDK internals (not served here): the mediation configuration; keeps what it is given.
package com.fyber.fairbid.mediation.config;

public class MediationConfig {
    public MediationConfig() {
    }
}
