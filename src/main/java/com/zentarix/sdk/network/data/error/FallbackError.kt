package com.zentarix.sdk.network.data.error

/**
 * A call was given up for a fallback path (e.g. the device answered on another network).
 */
class FallbackError @JvmOverloads constructor(
    override val originMessage: String = "fallback",
) : NetworkError(null) {
    override val codeName: String get() = "FALLBACK"
}
