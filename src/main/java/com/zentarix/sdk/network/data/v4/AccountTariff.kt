package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * A tariff a camera can get (API v4).
 */
data class AccountTariff(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("price")
    val price: Double? = null,
    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("period")
    val period: String? = null,
    @SerializedName("archive_days")
    val archiveDays: Int? = null,
    @SerializedName("order")
    val order: Int? = null,
)
