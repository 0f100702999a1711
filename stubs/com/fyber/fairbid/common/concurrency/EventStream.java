// Stand-in for the FairBid SDK internals (not served here): a stream of events; each listener gets each event on its executor.
package com.fyber.fairbid.common.concurrency;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class EventStream<E> {

    public interface EventListener<E> {
        void onEvent(E event);
    }

    private final List<Registration<E>> registrations = new CopyOnWriteArrayList<>();

    public void addListener(EventListener<E> listener, Executor executor) {
        registrations.add(new Registration<>(listener, executor));
    }

    public void sendEvent(E event) {
        for (Registration<E> r : registrations) {
            r.executor.execute(() -> r.listener.onEvent(event));
        }
    }

    private static final class Registration<E> {
        final EventListener<E> listener;
        final Executor executor;

        Registration(EventListener<E> listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }
    }
}
