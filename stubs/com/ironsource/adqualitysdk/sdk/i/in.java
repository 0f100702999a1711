// Stand-in for an ironSource AdQuality SDK internal (not reachable here): a Runnable whose work is ﾒ().
package com.ironsource.adqualitysdk.sdk.i;

public abstract class in implements Runnable {
    public abstract void ﾒ();

    @Override
    public final void run() {
        ﾒ();
    }
}
