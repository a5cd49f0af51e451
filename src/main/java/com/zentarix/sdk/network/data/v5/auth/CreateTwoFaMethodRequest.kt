package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * Body of two_factor_methods?op=CREATE.
 */
data class CreateTwoFaMethodRequest(
    @SerializedName("value")
    val value: String,
    @SerializedName("type")
    val type: String = "email",
)
