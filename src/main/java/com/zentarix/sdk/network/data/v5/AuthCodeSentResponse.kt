package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Reply of the 2FA SELECT and RESEND calls: where the code went and when a new one may be asked for (seconds).
 */
data class AuthCodeSentResponse(
    @SerializedName("method_id")
    val methodId: String? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("resend_after")
    val resendAfter: Int? = null,
)
