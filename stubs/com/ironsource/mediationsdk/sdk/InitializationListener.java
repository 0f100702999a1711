// Stand-in for the ironSource LevelPlay SDK's init listener (not reachable here).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
