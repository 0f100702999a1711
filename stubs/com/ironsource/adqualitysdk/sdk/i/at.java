// Stand-in for an ironSource AdQuality SDK internal (not reachable here): holder of the wrapped-WebChromeClient type.
package com.ironsource.adqualitysdk.sdk.i;

public final class at {
    private at() {}

    /** The wrapped WebChromeClient as jk keeps it. */
    public interface a {
    }
}
