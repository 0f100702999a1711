// Stand-in for the FairBid SDK internals (not served here): tracks one product's events (the last data provider may be null); keeps what it is given.
package com.fyber.fairbid;

import java.util.concurrent.ScheduledExecutorService;

public class ProductEventTracker {
    public final SdkProduct product;
    public final AnalyticsEvent.Factory eventFactory;
    public final ScheduledExecutorService executorService;
    public final LoggingTaskRunner taskRunner;
    public final EventPipeline eventPipeline;
    public final DataProvider eventDataProvider;
    public final ListenerRegistry.Default listenerRegistry;
    public final AdStore adStore;
    public final DataProvider productDataProvider;

    public ProductEventTracker(
            SdkProduct product,
            AnalyticsEvent.Factory eventFactory,
            ScheduledExecutorService executorService,
            LoggingTaskRunner taskRunner,
            EventPipeline eventPipeline,
            DataProvider eventDataProvider,
            ListenerRegistry.Default listenerRegistry,
            AdStore adStore,
            DataProvider productDataProvider) {
        this.product = product;
        this.eventFactory = eventFactory;
        this.executorService = executorService;
        this.taskRunner = taskRunner;
        this.eventPipeline = eventPipeline;
        this.eventDataProvider = eventDataProvider;
        this.listenerRegistry = listenerRegistry;
        this.adStore = adStore;
        this.productDataProvider = productDataProvider;
    }
}
