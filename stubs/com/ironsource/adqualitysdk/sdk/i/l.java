// Stand-in for an ironSource AdQuality SDK internal (not reachable here): shared lock and position used by jk.
package com.ironsource.adqualitysdk.sdk.i;

public final class l {
    public static final Object ﾇ = new Object();
    public static int ﾒ;

    private l() {}
}
