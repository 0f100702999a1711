// Stand-in for the FairBid SDK internals (not served here): reports events through a sender; keeps what it is given.
package com.fyber.fairbid;

public class EventReporter {
    public final QueuingEventSender eventSender;
    public final TrackingEventFilter filter;

    public EventReporter(QueuingEventSender eventSender, TrackingEventFilter filter) {
        this.eventSender = eventSender;
        this.filter = filter;
    }
}
