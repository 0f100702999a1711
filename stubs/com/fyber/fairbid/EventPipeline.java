// Stand-in for the FairBid SDK internals (not served here): an event pipeline with a settable listener.
package com.fyber.fairbid;

public class EventPipeline {

    /** What listens to a pipeline: a product's event callback. */
    public interface Listener {
    }

    public final AdStore adStore;
    public final QueuingEventSender eventSender;
    public final AdapterConfigHolder adapterConfigHolder;
    private Listener listener;

    public EventPipeline(AdStore adStore, QueuingEventSender eventSender, AdapterConfigHolder adapterConfigHolder) {
        this.adStore = adStore;
        this.eventSender = eventSender;
        this.adapterConfigHolder = adapterConfigHolder;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
