// Stand-in for the FairBid SDK internals (not served here): tracks initialisation; keeps what it is given.
package com.fyber.fairbid.internal;

public class InitializationTracker {
    public InitializationTracker() {
    }
}
