// Stand-in for the FairBid SDK internals (not served here): runs tasks on the main looper.
package com.fyber.fairbid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }

    public void submit(Runnable task) {
        execute(task);
    }
}
