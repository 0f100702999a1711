package com.zalrilor.onehundredpicsquiz.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system's sync manager; hands it the SyncAdapter's binder.
 */
public class SyncService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is made once per service instance, so every bind gets the same binder. The
        // application context keeps the adapter from holding the service.
        syncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
