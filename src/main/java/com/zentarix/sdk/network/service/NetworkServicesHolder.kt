/*
 * Builds every network service client once, from one ZentarixNetworkSdk instance and the caller's
 * credentials, and exposes them as read-only properties. All values are fixed at construction, so
 * a changed access token needs a new holder.
 */
package com.zentarix.sdk.network.service

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.v4.Api4Service
import com.zentarix.sdk.network.service.v5.Api5Service
import com.zentarix.sdk.network.service.v5.api.CustomerCloudsService
import com.zentarix.sdk.network.service.v5.auth.Auth5Service
import com.zentarix.sdk.network.service.v5.external.ExternalService
import com.zentarix.sdk.network.service.v5.idam.IdamService
import com.zentarix.sdk.network.service.v5.publicaccess.PublicAccessApi5Service
import logging.Logger

/**
 * Incapsulates different services in one place
 */
class NetworkServicesHolder(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    accessToken: AccessToken?,
    authClientId: String,
    partnerId: String,
    clientVersion: String,
    clientInfo: ClientInfo,
    log: Logger
) {
    val accessToken = accessToken

    /**
     * Built in every case, with or without a token, against the SDK's base API URL.
     */
    val authService = Auth5Service(zentarixNetworkSdk, authClientId, clientVersion, clientInfo, zentarixNetworkSdk.baseApiUrl, log)

    /**
     * Null when no access token was given, so callers must check it before use.
     */
    val api5: Api5Service? = accessToken?.let {
        Api5Service(zentarixNetworkSdk, it, log)
    }

    /**
     * Null when the SDK has no public API 5 URL; otherwise that URL is passed to the service.
     */
    val publicApi5Service: PublicAccessApi5Service? = zentarixNetworkSdk.publicApi5Url?.let {
        PublicAccessApi5Service(zentarixNetworkSdk, it, log, authClientId, partnerId, clientVersion)
    }

    val customerCloudsService = CustomerCloudsService(zentarixNetworkSdk, log)

    val api4 = Api4Service(zentarixNetworkSdk, log)

    val externalService = ExternalService(zentarixNetworkSdk)

    val idamService = IdamService(
        authClientId, zentarixNetworkSdk, log
    )
}
