package com.zentarix.client.api

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v4.Api4Service
import com.zentarix.sdk.network.service.v5.Api5Service

/**
 * The screens' way to the network SDK in use now (the one Koin's SdkProvider gives, rebuilt on
 * each cloud change). get() gives the SDK itself; getInstance() a holder with its two services.
 */
class ApiHolder private constructor(val sdk: ZentarixNetworkSdk) {

    val api4Service: Api4Service get() = sdk.api4Service

    val api5Service: Api5Service? get() = sdk.api5Service

    companion object {
        @JvmStatic
        fun get(owner: Any): ZentarixNetworkSdk = createZentarixNetworkSdk(owner)

        @JvmStatic
        fun getNetworkSdk(owner: Any): ZentarixNetworkSdk = get(owner)

        @JvmStatic
        fun getSdk(owner: Any): ZentarixNetworkSdk = get(owner)

        @JvmStatic
        fun getInstance(owner: Any): ApiHolder = ApiHolder(get(owner))
    }
}
