// Stand-in for the FairBid SDK internals (not served here): controls the mediation configuration; keeps what it is given.
package com.fyber.fairbid.mediation.config;

import android.content.Context;
import com.fyber.fairbid.AnalyticsReporter;
import com.fyber.fairbid.ContextProvider;
import com.fyber.fairbid.FetchExecutor;
import com.fyber.fairbid.MediationRequester;
import com.fyber.fairbid.NetworkRegistry;
import com.fyber.fairbid.internal.FairBidState;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import java.util.concurrent.ScheduledExecutorService;

public class MediationConfigController {
    public final MediateEndpointRequester requester;
    public final MediationConfig mediationConfig;
    public final PlacementsHandler placementsHandler;
    public final FairBidState state;
    public final ContextProvider contextProvider;
    public final MediationRequester mediationRequester;
    public final AnalyticsReporter analyticsReporter;
    public final FetchExecutor fetchExecutor;
    public final AdapterPool adapterPool;
    public final UserSessionTracker userSessionTracker;
    public final NetworkRegistry networkRegistry;
    public final ScheduledExecutorService executorService;
    public final Context context;

    public MediationConfigController(
            MediateEndpointRequester requester,
            MediationConfig mediationConfig,
            PlacementsHandler placementsHandler,
            FairBidState state,
            ContextProvider contextProvider,
            MediationRequester mediationRequester,
            AnalyticsReporter analyticsReporter,
            FetchExecutor fetchExecutor,
            AdapterPool adapterPool,
            UserSessionTracker userSessionTracker,
            NetworkRegistry networkRegistry,
            ScheduledExecutorService executorService,
            Context context) {
        this.requester = requester;
        this.mediationConfig = mediationConfig;
        this.placementsHandler = placementsHandler;
        this.state = state;
        this.contextProvider = contextProvider;
        this.mediationRequester = mediationRequester;
        this.analyticsReporter = analyticsReporter;
        this.fetchExecutor = fetchExecutor;
        this.adapterPool = adapterPool;
        this.userSessionTracker = userSessionTracker;
        this.networkRegistry = networkRegistry;
        this.executorService = executorService;
        this.context = context;
    }
}
