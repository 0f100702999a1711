// Stand-in for the FairBid SDK internals (not served here): holds the endpoints; keeps what it is given.
package com.fyber.fairbid;

public class EndpointHolder {
    public final DeviceIdentifier deviceIdentifier;

    public EndpointHolder(DeviceIdentifier deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
}
