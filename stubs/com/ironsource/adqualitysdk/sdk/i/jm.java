// Stand-in for an ironSource AdQuality SDK internal (not reachable here): the wrapped WebViewClient as jk keeps it.
package com.ironsource.adqualitysdk.sdk.i;

public interface jm {
}
