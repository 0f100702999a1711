// Stand-in for the FairBid SDK internals (not served here): the placements; knows which network instances are programmatic.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.AnalyticsReporter;
import com.fyber.fairbid.ContextProvider;
import com.fyber.fairbid.DeviceInfo;
import com.fyber.fairbid.NetworkRegistry;
import com.fyber.fairbid.OfferWallCache;
import com.fyber.fairbid.PlacementsRequester;
import com.fyber.fairbid.PlacementsStore;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

public class PlacementsHandler {
    public final MediationConfig mediationConfig;
    public final AdapterPool adapterPool;
    public final PlacementsStore placementsStore;
    public final ScheduledExecutorService executorService;
    public final AnalyticsReporter analyticsReporter;
    public final Utils.Clock clock;
    public final OfferWallCache offerWallCache;
    public final ContextProvider contextProvider;
    public final EventTracker eventTracker;
    public final NetworkRegistry networkRegistry;
    public final DeviceInfo deviceInfo;
    public final FetchResult.Factory fetchResultFactory;
    public final PlacementsRequester placementsRequester;

    private final Set<String> programmaticInstances = ConcurrentHashMap.newKeySet();

    public PlacementsHandler(
            MediationConfig mediationConfig,
            AdapterPool adapterPool,
            PlacementsStore placementsStore,
            ScheduledExecutorService executorService,
            AnalyticsReporter analyticsReporter,
            Utils.Clock clock,
            OfferWallCache offerWallCache,
            ContextProvider contextProvider,
            EventTracker eventTracker,
            NetworkRegistry networkRegistry,
            DeviceInfo deviceInfo,
            FetchResult.Factory fetchResultFactory,
            PlacementsRequester placementsRequester) {
        this.mediationConfig = mediationConfig;
        this.adapterPool = adapterPool;
        this.placementsStore = placementsStore;
        this.executorService = executorService;
        this.analyticsReporter = analyticsReporter;
        this.clock = clock;
        this.offerWallCache = offerWallCache;
        this.contextProvider = contextProvider;
        this.eventTracker = eventTracker;
        this.networkRegistry = networkRegistry;
        this.deviceInfo = deviceInfo;
        this.fetchResultFactory = fetchResultFactory;
        this.placementsRequester = placementsRequester;
    }

    public void addProgrammaticInstance(String network, String instanceId) {
        programmaticInstances.add(network + "/" + instanceId);
    }

    public boolean isInstanceProgrammatic(String network, String instanceId) {
        return programmaticInstances.contains(network + "/" + instanceId);
    }
}
