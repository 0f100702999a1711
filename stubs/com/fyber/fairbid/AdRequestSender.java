// Stand-in for the FairBid SDK internals (not served here): sends ad requests; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import java.util.concurrent.ScheduledExecutorService;

public class AdRequestSender {
    public final MediationRequester mediationRequester;
    public final AnalyticsReporter analyticsReporter;
    public final ScheduledExecutorService executorService;
    public final MainThreadExecutor mainThreadExecutor;
    public final DeviceInfo deviceInfo;
    public final StartupCoordinator startupCoordinator;
    public final ContextReference contextReference;

    public AdRequestSender(
            MediationRequester mediationRequester,
            AnalyticsReporter analyticsReporter,
            ScheduledExecutorService executorService,
            MainThreadExecutor mainThreadExecutor,
            DeviceInfo deviceInfo,
            StartupCoordinator startupCoordinator,
            ContextReference contextReference) {
        this.mediationRequester = mediationRequester;
        this.analyticsReporter = analyticsReporter;
        this.executorService = executorService;
        this.mainThreadExecutor = mainThreadExecutor;
        this.deviceInfo = deviceInfo;
        this.startupCoordinator = startupCoordinator;
        this.contextReference = contextReference;
    }
}
