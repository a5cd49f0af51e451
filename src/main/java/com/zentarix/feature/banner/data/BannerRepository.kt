/*
 * Fetches banners and marks them read, getting a service from the provider on every call. Each
 * fetch sends the client type and app version and leaves country and language unset. User banners
 * and read-marking need authorization first and throw UserNotAuthenticated without it; static
 * banners do not check.
 */
package com.zentarix.feature.banner.data

import com.zentarix.feature.banner.sevice.BannerService
import com.zentarix.feature.banner.sevice.BannerServiceProvider
import com.zentarix.sdk.network.data.error.UserNotAuthenticated

class BannerRepository(
    private val serviceProvider: BannerServiceProvider,
    private val appVersion: String
) {

    suspend fun getStaticBanners(): List<BannerModel> =
        serviceProvider.provideService()
            .getStaticBanners(BannerOptionsBody(BannerService.CLIENT_TYPE, appVersion))
            .executeAsync()!!

    suspend fun getUserBanners(): List<BannerModel> {
        if (!serviceProvider.isAuthorized()) {
            throw UserNotAuthenticated()
        }
        return serviceProvider.provideService()
            .getUserBanners(BannerOptionsBody(BannerService.CLIENT_TYPE, appVersion))
            .executeAsync()!!
    }

    suspend fun markBannerRead(id: String) {
        if (!serviceProvider.isAuthorized()) {
            throw UserNotAuthenticated()
        }
        // The result of this call is not used.
        serviceProvider.provideService()
            .markBannerRead(id)
            .executeAsync()
    }

}
