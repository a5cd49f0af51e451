/*
 * Builds and caches a BannerService from the current ZentarixNetworkSdk, using its public API 5
 * URL with authorization. The service is built on the first provideService call and then reused
 * until a different SDK arrives through onNetworkUpdated.
 */
package com.zentarix.feature.banner.sevice

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

class BannerServiceProvider(networkSdk: ZentarixNetworkSdk) {

    private var network: ZentarixNetworkSdk = networkSdk
        /**
         * The initializer writes the field directly, so this setter runs only from
         * onNetworkUpdated. An equal SDK keeps the cache, and a different one rebuilds the service
         * at once.
         */
        private set(value) {
            if (field != value) {
                field = value
                _service = buildService()
            }
        }

    fun onNetworkUpdated(newNetworkSdk: ZentarixNetworkSdk) {
        network = newNetworkSdk
    }

    fun isAuthorized(): Boolean {
        return network.hasAccessToken()
    }

    private var _service: BannerService? = null

    private val service: BannerService
        get() {
            return _service ?: buildService().also { _service = it }
        }

    fun provideService(): BannerService {
        return service
    }

    private fun buildService(): BannerService {
        val baseUrl = network.publicApi5Url
            ?: error("Public API 5 Url is null")
        return network.serviceBuilder(baseUrl)
            .withAuthorization()
            .build(BannerService::class.java)
    }
}
