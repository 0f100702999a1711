// Stand-in for an ironSource AdQuality SDK internal (not reachable here): a WebChromeClient that hands the page events
// to the given client, or to the WebView's previous client when none is given.
package com.ironsource.adqualitysdk.sdk.i;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class hf extends WebChromeClient implements at.a {
    private final WebChromeClient target;

    public hf(WebChromeClient previous, WebChromeClient given) {
        this.target = given != null ? given : previous;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (target != null) {
            target.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (target != null) {
            target.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return target != null ? target.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }
}
