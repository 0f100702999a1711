// Stand-in for the FairBid SDK internals (not served here): the offer wall event log, written to the SDK log.
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

object OfferWallEventLogger : TaskLogger {
    override fun log(message: String) {
        Logger.debug("OfferWallEventLogger - $message")
    }
}
