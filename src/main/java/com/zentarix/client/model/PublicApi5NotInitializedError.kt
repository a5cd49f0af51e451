package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.NetworkError

/**
 * With fixed code 400, NetworkErrorMessage shows the default message with 400, not the no-internet
 * text.
 */
class PublicApi5NotInitializedError : NetworkError() {
    override fun getHttpCode(): Int {
        return 400
    }

    override fun getCodeName(): String {
        return "ZentarixNetworkSdk was not inited with publicApi5Url"
    }

    override fun getOriginMessage(): String {
        return originMessage
    }

    private val originMessage = NullPointerException::class.java.simpleName
}
