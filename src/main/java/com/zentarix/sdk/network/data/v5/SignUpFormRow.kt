package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * One field of the sign-up form the server gives.
 */
data class SignUpFormRow(
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("required")
    val required: Boolean = false,
    @SerializedName("options")
    val options: List<String>? = null,
    @SerializedName("order")
    val order: Int? = null,
)
