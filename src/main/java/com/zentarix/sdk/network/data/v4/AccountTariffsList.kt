package com.zentarix.sdk.network.data.v4

/**
 * The tariffs of a camera, standard ones first (API v4 lists them in "standard" and "custom").
 */
class AccountTariffsList(list: List<AccountTariff>) : ArrayList<AccountTariff>(list)
