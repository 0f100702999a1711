// Stand-in for the FairBid SDK internals (not served here): gives the registry's adapter pool when first asked.
package com.fyber.fairbid

import com.fyber.fairbid.internal.ComponentRegistry
import com.fyber.fairbid.mediation.adapter.AdapterPool

class DeferredComponentProvider(private val registry: ComponentRegistry) : () -> AdapterPool {
    override fun invoke(): AdapterPool = registry.getAdapterPool()
}
