// Stand-in for the ironSource LevelPlay SDK's placement (not reachable here): a name.
package com.ironsource.mediationsdk.model;

public class Placement {
    /**
     * Unlike the real class, this stub keeps no reward name or amount, only the name.
     */
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
