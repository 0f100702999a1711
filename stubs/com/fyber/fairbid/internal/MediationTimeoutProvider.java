// Stand-in for the FairBid SDK internals (not served here): gives mediation timeouts; keeps what it is given.
package com.fyber.fairbid.internal;

public class MediationTimeoutProvider {
    public MediationTimeoutProvider() {
    }
}
