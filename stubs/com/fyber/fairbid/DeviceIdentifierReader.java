// Stand-in for the FairBid SDK internals (not served here): reads the device's Android ID.
package com.fyber.fairbid;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdentifierReader {

    private DeviceIdentifierReader() {
    }

    public static String read(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
