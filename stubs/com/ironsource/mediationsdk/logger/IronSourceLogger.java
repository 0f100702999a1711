// Stand-in for the ironSource LevelPlay SDK's logger types (not reachable here): the log tag.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    /**
     * Only API exists in this stub; the real enum has more tags, such as NETWORK.
     */
    public enum IronSourceTag {
        /** Calls made through the IronSource statics. */
        API
    }
}
