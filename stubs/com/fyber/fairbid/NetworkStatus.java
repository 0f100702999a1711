// Stand-in for the FairBid SDK internals (not served here): network status and its factory.
package com.fyber.fairbid;

public class NetworkStatus {

    public static class Factory {
        public final NetworkRegistry networkRegistry;

        public Factory(NetworkRegistry networkRegistry) {
            this.networkRegistry = networkRegistry;
        }
    }
}
