/*
 * Logs the value at info level, then returns it unchanged.
 */
package com.zalrilor.onehundredpicsquiz;

import android.util.Log;

public class MPPlugin {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
