// Stand-in for the FairBid SDK internals (not served here): the device identifier; keeps what it is given.
package com.fyber.fairbid;

public class DeviceIdentifier {
    public final String id;

    public DeviceIdentifier(String id) {
        this.id = id;
    }
}
