// Stand-in for the FairBid SDK internals (not served here): a value set once; listeners run on their executors.
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SettableFuture<V> {

    public interface Listener<V> {
        void onComplete(V result, Throwable error);
    }

    private final List<Runnable> pending = new ArrayList<>();
    private boolean done;
    private V value;

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /** Sets the value if none was set yet; returns whether this call set it. */
    public boolean set(V newValue) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            value = newValue;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized V get() {
        return value;
    }

    public void addListener(Listener<V> listener, Executor executor) {
        Runnable notify = () -> executor.execute(() -> listener.onComplete(get(), null));
        synchronized (this) {
            if (!done) {
                pending.add(notify);
                return;
            }
        }
        notify.run();
    }
}
