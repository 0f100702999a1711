// Stand-in for the FairBid SDK internals (not served here): an adapter that cannot start.
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.AdapterErrorReason;

public class AdapterException extends Exception {
    private final AdapterErrorReason reason;

    public AdapterException(AdapterErrorReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public AdapterErrorReason getReason() {
        return reason;
    }
}
