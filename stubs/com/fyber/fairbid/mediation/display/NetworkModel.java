// Stand-in for the FairBid SDK internals (not served here): one network instance of a placement.
package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.internal.Constants;

public class NetworkModel {
    private final String name;
    private final String instanceId;
    private final Constants.AdType adType;

    public NetworkModel(String name, String instanceId, Constants.AdType adType) {
        this.name = name;
        this.instanceId = instanceId;
        this.adType = adType;
    }

    public String getName() {
        return name;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        return name + "/" + instanceId + "/" + adType;
    }
}
