// Stand-in for the FairBid SDK internals (not served here): the pool of network adapters; keeps what it is given.
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.AppInfo;
import com.fyber.fairbid.DeviceInfo;
import com.fyber.fairbid.FairBidStateHolder;
import com.fyber.fairbid.FetchExecutor;
import com.fyber.fairbid.FetchRunner;
import com.fyber.fairbid.MainThreadExecutor;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.LocationProvider;
import com.fyber.fairbid.mediation.config.MediationConfig;
import java.util.concurrent.ScheduledExecutorService;

public class AdapterPool {
    public final ContextReference contextReference;
    public final ActivityProvider activityProvider;
    public final ScheduledExecutorService executorService;
    public final MainThreadExecutor mainThreadExecutor;
    public final LocationProvider locationProvider;
    public final Utils.Clock clock;
    public final FetchResult.Factory fetchResultFactory;
    public final DeviceInfo deviceInfo;
    public final FetchExecutor fetchExecutor;
    public final FetchRunner fetchRunner;
    public final Utils utils;
    public final AppInfo appInfo;
    public final MediationConfig mediationConfig;
    public final FairBidStateHolder stateHolder;

    public AdapterPool(
            ContextReference contextReference,
            ActivityProvider activityProvider,
            ScheduledExecutorService executorService,
            MainThreadExecutor mainThreadExecutor,
            LocationProvider locationProvider,
            Utils.Clock clock,
            FetchResult.Factory fetchResultFactory,
            DeviceInfo deviceInfo,
            FetchExecutor fetchExecutor,
            FetchRunner fetchRunner,
            Utils utils,
            AppInfo appInfo,
            MediationConfig mediationConfig,
            FairBidStateHolder stateHolder) {
        this.contextReference = contextReference;
        this.activityProvider = activityProvider;
        this.executorService = executorService;
        this.mainThreadExecutor = mainThreadExecutor;
        this.locationProvider = locationProvider;
        this.clock = clock;
        this.fetchResultFactory = fetchResultFactory;
        this.deviceInfo = deviceInfo;
        this.fetchExecutor = fetchExecutor;
        this.fetchRunner = fetchRunner;
        this.utils = utils;
        this.appInfo = appInfo;
        this.mediationConfig = mediationConfig;
        this.stateHolder = stateHolder;
    }
}
