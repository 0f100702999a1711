// Stand-in for an ironSource AdQuality SDK internal (not reachable here): reads the clients a WebView has now.
package com.ironsource.adqualitysdk.sdk.i;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ka {
    private ka() {}

    /** The WebView's current WebViewClient; null below API 26, where it cannot be read. */
    public static WebViewClient ﾇ(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return webView.getWebViewClient();
        }
        return null;
    }

    /** The WebView's current WebChromeClient; null below API 26, where it cannot be read. */
    public static WebChromeClient ﻛ(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return webView.getWebChromeClient();
        }
        return null;
    }
}
