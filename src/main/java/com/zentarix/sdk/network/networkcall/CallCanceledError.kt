package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError

/**
 * The error a [NetworkCall] fails with when it is canceled.
 */
class CallCanceledError : NetworkError(null) {
    override val httpCode: Int get() = 0
    override val codeName: String get() = "CANCELED"
    override val originMessage: String get() = "The call was canceled"
}
