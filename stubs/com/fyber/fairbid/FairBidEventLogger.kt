// Stand-in for the FairBid SDK internals (not served here): the FairBid event log, written to the SDK log.
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

object FairBidEventLogger : TaskLogger {
    override fun log(message: String) {
        Logger.debug("FairBidEventLogger - $message")
    }
}
