// Stand-in for the Amazon APS SDK's MRAID policy (not reachable here).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
