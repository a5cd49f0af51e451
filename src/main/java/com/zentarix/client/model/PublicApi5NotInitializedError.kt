/*
 * A fixed NetworkError with HTTP code 400 for an SDK not set up with publicApi5Url, reporting
 * NullPointerException as its message.
 */
package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.NetworkError

class PublicApi5NotInitializedError : NetworkError() {
    override val httpCode: Int
        get() = 400

    override val codeName: String
        get() = "ZentarixNetworkSdk was not inited with publicApi5Url"

    override val originMessage: String
        get() = NullPointerException::class.java.simpleName
}
