// Stand-in for the FairBid SDK internals (not served here): requests the offer wall; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;
import java.util.concurrent.ScheduledExecutorService;

public class OfferWallRequester {
    public final PlacementsHandler placementsHandler;
    public final AdapterPool adapterPool;
    public final FetchResult.Factory fetchResultFactory;
    public final Utils.Clock clock;
    public final PlacementsRequester placementsRequester;
    public final MediationConfig mediationConfig;
    public final ScheduledExecutorService executorService;

    public OfferWallRequester(
            PlacementsHandler placementsHandler,
            AdapterPool adapterPool,
            FetchResult.Factory fetchResultFactory,
            Utils.Clock clock,
            PlacementsRequester placementsRequester,
            MediationConfig mediationConfig,
            ScheduledExecutorService executorService) {
        this.placementsHandler = placementsHandler;
        this.adapterPool = adapterPool;
        this.fetchResultFactory = fetchResultFactory;
        this.clock = clock;
        this.placementsRequester = placementsRequester;
        this.mediationConfig = mediationConfig;
        this.executorService = executorService;
    }
}
