/*
 * Receives a notification broadcast and logs the alert, title and isActive values from its "data"
 * bundle extra. It then parses the bundle's "custom" string as JSON and logs the "refreshstore"
 * object when that key exists. Any failure along the way, such as a missing bundle or non-JSON
 * custom data, is caught and printed.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class OneSignalBroadcastReceiver extends android.content.BroadcastReceiver {

    private static final String TAG = "OneSignalBroadcastRec";
    public static final String AUTHORITY = "com.zalrilor.onehundredpicsquiz";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle b = intent.getBundleExtra("data");


        try {

            Log.i(TAG,"Notification content: " + b.getString("alert"));

            Log.i(TAG,"Notification title: " + b.getString("title"));

            Log.i(TAG,"Is Your App Active: " + b.getBoolean("isActive"));

            JSONObject data = new JSONObject(b.getString("custom"));

            if (data.has("refreshstore")) Log.i(TAG,"additionalData: " + data.getJSONObject("refreshstore").toString());


        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

}
