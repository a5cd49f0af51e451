package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.utils.AccountTypesObjectedArray

/**
 * The partner (brand) settings: web portal and account types (API v4 /inner/partners/info).
 */
data class PartnerInfo(
    @SerializedName("web")
    val web: String? = null,
    @SerializedName("account_types")
    val accountTypes: AccountTypesObjectedArray? = null,
    @SerializedName("2fa_login_url")
    val twoFaLoginUrl: String? = null,
)
