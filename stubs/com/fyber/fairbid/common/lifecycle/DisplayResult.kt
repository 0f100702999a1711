// Stand-in for the FairBid SDK internals (not served here): the outcome of showing an ad, success or an error.
package com.fyber.fairbid.common.lifecycle

open class DisplayResult {
    val error: Error?

    constructor() {
        error = null
    }

    constructor(error: Error) {
        this.error = error
    }

    open val isBannerResult: Boolean
        get() = false

    open val wasBannerDestroyed: Boolean
        get() = false

    class Error(val message: String)

    override fun toString(): String =
        if (error == null) "DisplayResult(success)" else "DisplayResult(error: ${error.message})"

    companion object {
        @JvmField
        val NOT_READY = DisplayResult(Error("Ad not ready"))

        @JvmField
        val SUCCESS = DisplayResult()
    }
}
