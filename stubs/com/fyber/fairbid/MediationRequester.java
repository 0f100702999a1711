// Stand-in for the FairBid SDK internals (not served here): requests mediation; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;

public class MediationRequester {
    public final MediationConfig mediationConfig;
    public final PlacementsHandler placementsHandler;

    public MediationRequester(MediationConfig mediationConfig, PlacementsHandler placementsHandler) {
        this.mediationConfig = mediationConfig;
        this.placementsHandler = placementsHandler;
    }
}
