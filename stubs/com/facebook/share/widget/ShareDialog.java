// Stand-in for the Facebook SDK's share dialog (not reachable here): showing it writes the content to the log.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private ShareDialog() {
    }

    /**
     * Only logs the content in this stub; the SDK shows a share dialog.
     */
    public static void show(Activity activity, ShareContent content) {
        Log.i("ShareDialog", "show | " + content);
    }
}
