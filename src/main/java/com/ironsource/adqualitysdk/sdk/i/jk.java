/*
 * Wraps a WebView's page and chrome clients while holding only weak references, so a jk never
 * keeps the WebView or the installed wrapper alive. ﻛ(WebViewClient) builds an hd from
 * ka.ﾇ(webView) and the given client, installs it and records in clientInstalled whether that
 * worked. ﻐ does the same with hf and ka.ﻛ but records nothing. ﾇ() and ﻛ() return null once their
 * referent has been collected.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public final class jk {
    /**
     * Key constants read by ｋ; changing any of them changes every string ｋ produces.
     */
    private static char ﱡ = '\u1e93';
    private static char ﺙ = '\u4a44';
    private static char ﻐ = '\ud40d';
    private static char ﾇ = '\u194b';
    private boolean clientInstalled;
    private WeakReference<jm> clientReference;
    private WeakReference<WebView> webViewReference;

    public jk(WebView webView) {
        webViewReference = new WeakReference<>(webView);
    }

    public final WebView ﾇ() {
        return webViewReference.get();
    }

    public final jm ﻛ() {
        if (clientReference != null) {
            return clientReference.get();
        }
        return null;
    }

    private void setClient(jm callback) {
        this.clientReference = new WeakReference<>(callback);
    }

    /**
     * clientInstalled ends true only when the WebView was still reachable and the wrapper was set
     * without an exception; a collected WebView or any exception leaves it false.
     */
    public final void ﻛ(WebViewClient webViewClient) {
        WebView webView = ﾇ();
        if (webView != null) {
            try {
                hd wrappedClient = new hd(ka.ﾇ(webView), webViewClient);
                setClient(wrappedClient);
                webView.setWebViewClient(wrappedClient);
                this.clientInstalled = true;
                return;
            } catch (Exception e) {
                jy.ﾇ(ｋ("", 16).intern(), ｋ("", 27).intern(), e, false);
            }
        }
        this.clientInstalled = false;
    }

    public final void ﻐ(WebChromeClient webChromeClient) {
        WebView webView = ﾇ();
        if (webView != null) {
            try {
                hf wrappedChromeClient = new hf(ka.ﻛ(webView), webChromeClient);
                ﾒ(wrappedChromeClient);
                webView.setWebChromeClient(wrappedChromeClient);
            } catch (Exception e) {
                jy.ﾇ(ｋ("", 16).intern(), ｋ("", 29).intern(), e, false);
            }
        }
    }

    private static void ﾒ(at.a chromeClient) {
        new WeakReference(chromeClient);
    }

    public final boolean ﾒ() {
        return clientInstalled;
    }

    // Decrypts an obfuscated string two chars at a time with a TEA-style block cipher
    private static String ｋ(String encoded, int length) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        String result;
        // The position lives in the static l.ﾒ rather than a local, so holding the lock on l.ﾇ
        // keeps concurrent calls from moving each other's index.
        synchronized (l.ﾇ) {
            char[] output = new char[input.length];
            l.ﾒ = 0;
            char[] block = new char[2];
            while (l.ﾒ < input.length) {
                block[0] = input[l.ﾒ];
                block[1] = input[l.ﾒ + 1];
                // Each pair gets 16 rounds; sum starts at 58224 and drops by 40503 per round, so
                // after the first round it is 17721, and the char casts keep both halves at 16
                // bits.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char right = block[1];
                    char left = block[0];
                    char newRight = (char) (right - (left + sum ^ (left << 4) + ﺙ ^ (left >>> 5) + ﱡ));
                    block[1] = newRight;
                    int mixed = newRight + sum ^ (newRight << 4) + ﾇ;
                    block[0] = (char) (left - ((newRight >>> 5) + ﻐ ^ mixed));
                    sum -= 40503;
                }
                output[l.ﾒ] = block[0];
                output[l.ﾒ + 1] = block[1];
                l.ﾒ += 2;
            }
            // Only the first length chars of the decoded buffer are returned.
            result = new String(output, 0, length);
        }
        return result;
    }
}
