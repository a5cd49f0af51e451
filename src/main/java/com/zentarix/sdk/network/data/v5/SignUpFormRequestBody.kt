package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of partners/{p}/signup_form_config?op=GET.
 */
data class SignUpFormRequestBody(
    @SerializedName("partner_id")
    val partnerId: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("ip")
    val ip: String? = null,
)
