// Stand-in for the FairBid SDK internals (not served here): holds the registry in use, the process-wide one unless set.
package com.fyber.fairbid.internal

object ComponentRegistryHolder {
    @JvmStatic
    var registry: ComponentRegistry = ComponentRegistry.instance.value
}
