// Stand-in for the AppLovin MAX SDK's reward (not reachable here): the project reads nothing from it.
package com.applovin.mediation;

public class MaxReward {
    public MaxReward() {}
}
