// Stand-in for the Amazon APS SDK's ad network names (not reachable here).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
