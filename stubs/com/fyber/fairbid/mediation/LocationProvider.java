// Stand-in for the FairBid SDK internals (not served here): the location provider; keeps what it is given.
package com.fyber.fairbid.mediation;

public class LocationProvider {
    public LocationProvider() {
    }
}
