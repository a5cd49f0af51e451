package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * A second-factor method of the user: [id] names it in the 2FA URLs, [value] is the masked
 * contact shown (e.g. "j***@mail.com"), [type] "email" or "phone".
 */
data class TwoFaMethod(
    @SerializedName("id") val id: String,
    @SerializedName("value") val value: String,
    @SerializedName("type") val type: String? = null,
)
