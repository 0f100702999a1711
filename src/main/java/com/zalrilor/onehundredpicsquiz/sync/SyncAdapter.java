/*
 * A sync adapter whose sync pass only logs the account name and the extras it was given, and moves
 * no data.
 */
package com.zalrilor.onehundredpicsquiz.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";
    private final AccountManager mAccountManager;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Builds key[value] pairs separated by spaces, e.g. extras {force=true} give "force[true]
        // ". Null extras leave the text empty.
        StringBuilder sb = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(key + "[" + extras.get(key) + "] ");
            }
        }
        // Reads account.name, so the account passed in must be non-null.
        Log.d(TAG, "onPerformSync for account[" + account.name + "]. Extras: " + sb.toString());
    }

    public void downloadParseStoreImages() {
    }
}
