/*
 * A single shared NetworkError whose getters always return "null error", an empty message and an
 * HTTP code of 0.
 */
package com.zentarix.client.common.model

import com.zentarix.sdk.network.data.error.NetworkError

object NullNetworkError : NetworkError() {
    override val codeName: String get() = "null error"

    override val originMessage: String get() = ""

    override val httpCode: Int get() = 0
}
