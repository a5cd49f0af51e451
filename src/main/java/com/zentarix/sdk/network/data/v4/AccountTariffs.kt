package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * Reply of servers/{s}/cameras/{c}/tariffs: the current tariff and the ones to choose from.
 */
data class AccountTariffs(
    @SerializedName("current")
    val current: AccountTariff? = null,
    @SerializedName("tariffs")
    val tariffs: AccountTariffsList? = null,
)
