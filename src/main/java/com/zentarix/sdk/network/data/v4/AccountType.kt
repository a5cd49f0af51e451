package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * An account type of the partner (API v4 partner info).
 */
data class AccountType(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("order")
    val order: Int? = null,
)
