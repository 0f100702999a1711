/*
 * An error display result that is always flagged as a banner result.
 */
package com.fyber.fairbid.common.lifecycle

class ErrorDisplayResult(error: DisplayResult.Error) : DisplayResult(error) {
    override val isBannerResult: Boolean = true
}
