// Stand-in for the FairBid SDK internals (not served here): coordinates the start; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.config.MediationConfigController;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;
import java.util.concurrent.ScheduledExecutorService;

public class StartupCoordinator {
    public final ScheduledExecutorService executorService;
    public final MediationRequester mediationRequester;
    public final Utils.Clock clock;
    public final AnalyticsReporter analyticsReporter;
    public final PlacementsLoader placementsLoader;
    public final MediationConfig mediationConfig;
    public final PlacementsStore placementsStore;
    public final PlacementsHandler placementsHandler;
    public final FetchCoordinator fetchCoordinator;
    public final MediationManager mediationManager;
    public final MediationConfigController mediationConfigController;
    public final OfferWallRequester offerWallRequester;

    public StartupCoordinator(
            ScheduledExecutorService executorService,
            MediationRequester mediationRequester,
            Utils.Clock clock,
            AnalyticsReporter analyticsReporter,
            PlacementsLoader placementsLoader,
            MediationConfig mediationConfig,
            PlacementsStore placementsStore,
            PlacementsHandler placementsHandler,
            FetchCoordinator fetchCoordinator,
            MediationManager mediationManager,
            MediationConfigController mediationConfigController,
            OfferWallRequester offerWallRequester) {
        this.executorService = executorService;
        this.mediationRequester = mediationRequester;
        this.clock = clock;
        this.analyticsReporter = analyticsReporter;
        this.placementsLoader = placementsLoader;
        this.mediationConfig = mediationConfig;
        this.placementsStore = placementsStore;
        this.placementsHandler = placementsHandler;
        this.fetchCoordinator = fetchCoordinator;
        this.mediationManager = mediationManager;
        this.mediationConfigController = mediationConfigController;
        this.offerWallRequester = offerWallRequester;
    }
}
