// Stand-in for the ironSource LevelPlay SDK's log listener (not reachable here).
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
