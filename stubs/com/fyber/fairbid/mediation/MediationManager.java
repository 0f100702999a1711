// Stand-in for the FairBid SDK internals (not served here): manages mediation; keeps what it is given.
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.AnalyticsReporter;
import com.fyber.fairbid.FetchCoordinator;
import com.fyber.fairbid.MediationRequester;
import com.fyber.fairbid.OfferWallRequester;
import com.fyber.fairbid.PlacementsLoader;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.config.MediationConfigController;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import java.util.concurrent.ScheduledExecutorService;

public class MediationManager {
    public final ScheduledExecutorService executorService;
    public final ContextReference contextReference;
    public final MediationRequester mediationRequester;
    public final Utils.Clock clock;
    public final AnalyticsReporter analyticsReporter;
    public final PlacementsLoader placementsLoader;
    public final AdapterPool adapterPool;
    public final MediationConfig mediationConfig;
    public final UserSessionTracker userSessionTracker;
    public final PlacementsHandler placementsHandler;
    public final FetchCoordinator fetchCoordinator;
    public final MediationConfigController mediationConfigController;
    public final OfferWallRequester offerWallRequester;

    public MediationManager(
            ScheduledExecutorService executorService,
            ContextReference contextReference,
            MediationRequester mediationRequester,
            Utils.Clock clock,
            AnalyticsReporter analyticsReporter,
            PlacementsLoader placementsLoader,
            AdapterPool adapterPool,
            MediationConfig mediationConfig,
            UserSessionTracker userSessionTracker,
            PlacementsHandler placementsHandler,
            FetchCoordinator fetchCoordinator,
            MediationConfigController mediationConfigController,
            OfferWallRequester offerWallRequester) {
        this.executorService = executorService;
        this.contextReference = contextReference;
        this.mediationRequester = mediationRequester;
        this.clock = clock;
        this.analyticsReporter = analyticsReporter;
        this.placementsLoader = placementsLoader;
        this.adapterPool = adapterPool;
        this.mediationConfig = mediationConfig;
        this.userSessionTracker = userSessionTracker;
        this.placementsHandler = placementsHandler;
        this.fetchCoordinator = fetchCoordinator;
        this.mediationConfigController = mediationConfigController;
        this.offerWallRequester = offerWallRequester;
    }
}
