// Stand-in for the FairBid SDK internals (not served here): the SDK event sender; keeps its data providers.
package com.fyber.fairbid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkEventSender implements EventSender {
    public final SdkEventFactory eventFactory;
    public final LoggingTaskRunner taskRunner;
    public final AdStore adStore;
    public final SdkEventStorage storage;
    public final List<DataProvider> dataProviders = new CopyOnWriteArrayList<>();

    public SdkEventSender(SdkEventFactory eventFactory, LoggingTaskRunner taskRunner, AdStore adStore, SdkEventStorage storage) {
        this.eventFactory = eventFactory;
        this.taskRunner = taskRunner;
        this.adStore = adStore;
        this.storage = storage;
    }

    @Override
    public void addDataProvider(DataProvider provider) {
        // Absent providers (such as offer wall options never set) are skipped.
        if (provider != null) {
            dataProviders.add(provider);
        }
    }
}
