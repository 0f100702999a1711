// Stand-in for the FairBid SDK internals (not served here): the SDK event log, written to the SDK log.
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

object SdkEventLogger : TaskLogger {
    override fun log(message: String) {
        Logger.debug("SdkEventLogger - $message")
    }
}
