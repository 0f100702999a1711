// Stand-in for the FairBid SDK internals (not served here): reports analytics events; keeps what it is given.
package com.fyber.fairbid;

import com.fyber.fairbid.internal.EventTracker;
import com.fyber.fairbid.internal.Utils;
import java.util.concurrent.ScheduledExecutorService;
import kotlin.Lazy;

public class AnalyticsReporter {
    public final AnalyticsEvent.Factory eventFactory;
    public final NetworkStatus.Factory networkStatusFactory;
    public final ScheduledExecutorService executorService;
    public final Utils.Clock clock;
    public final DeviceInfo deviceInfo;
    public final EventReporter eventReporter;
    public final EventTracker eventTracker;
    public final OfferWallCache offerWallCache;
    public final Lazy<?> deferredComponent;
    public final ProductEventTracker productEventTracker;

    public AnalyticsReporter(
            AnalyticsEvent.Factory eventFactory,
            NetworkStatus.Factory networkStatusFactory,
            ScheduledExecutorService executorService,
            Utils.Clock clock,
            DeviceInfo deviceInfo,
            EventReporter eventReporter,
            EventTracker eventTracker,
            OfferWallCache offerWallCache,
            Lazy<?> deferredComponent,
            ProductEventTracker productEventTracker) {
        this.eventFactory = eventFactory;
        this.networkStatusFactory = networkStatusFactory;
        this.executorService = executorService;
        this.clock = clock;
        this.deviceInfo = deviceInfo;
        this.eventReporter = eventReporter;
        this.eventTracker = eventTracker;
        this.offerWallCache = offerWallCache;
        this.deferredComponent = deferredComponent;
        this.productEventTracker = productEventTracker;
    }
}
