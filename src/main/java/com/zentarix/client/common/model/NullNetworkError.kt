package com.zentarix.client.common.model

import com.zentarix.sdk.network.data.error.NetworkError

/**
 * A singleton NetworkError with no origin message and HTTP code 0.
 */
object NullNetworkError : NetworkError() {
    override fun getCodeName(): String = "null error"

    override fun getOriginMessage(): String? = null

    override fun getHttpCode(): Int = 0
}
