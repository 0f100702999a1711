// Stand-in for the FairBid SDK internals (not served here): requests the placements; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import java.util.concurrent.ScheduledExecutorService;

public class PlacementsRequester {
    public final MediationConfig mediationConfig;
    public final AdapterPool adapterPool;
    public final ScheduledExecutorService executorService;
    public final AnalyticsReporter analyticsReporter;
    public final Utils.Clock clock;
    public final ContextProvider contextProvider;
    public final EventTracker eventTracker;
    public final NetworkRegistry networkRegistry;
    public final DeviceInfo deviceInfo;
    public final FetchResult.Factory fetchResultFactory;
    public final FetchCoordinator fetchCoordinator;

    public PlacementsRequester(
            MediationConfig mediationConfig,
            AdapterPool adapterPool,
            ScheduledExecutorService executorService,
            AnalyticsReporter analyticsReporter,
            Utils.Clock clock,
            ContextProvider contextProvider,
            EventTracker eventTracker,
            NetworkRegistry networkRegistry,
            DeviceInfo deviceInfo,
            FetchResult.Factory fetchResultFactory,
            FetchCoordinator fetchCoordinator) {
        this.mediationConfig = mediationConfig;
        this.adapterPool = adapterPool;
        this.executorService = executorService;
        this.analyticsReporter = analyticsReporter;
        this.clock = clock;
        this.contextProvider = contextProvider;
        this.eventTracker = eventTracker;
        this.networkRegistry = networkRegistry;
        this.deviceInfo = deviceInfo;
        this.fetchResultFactory = fetchResultFactory;
        this.fetchCoordinator = fetchCoordinator;
    }
}
