/*
 * Declares the Retrofit POST endpoints for banners. The two FIND variants take a BannerOptionsBody
 * and return a list of BannerModel, and MARK sends one id. The op query value picks the operation.
 */
package com.zentarix.feature.banner.sevice

import com.zentarix.feature.banner.data.BannerModel
import com.zentarix.feature.banner.data.BannerOptionsBody
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface BannerService {

    @POST("/banners?op=FIND")
    fun getUserBanners(
        @Body
        options: BannerOptionsBody,
    ): NetworkCall<List<BannerModel>>

    @NoAuth
    @POST("/banners?op=FIND_NO_AUTH")
    fun getStaticBanners(
        @Body
        options: BannerOptionsBody,
    ): NetworkCall<List<BannerModel>>

    @POST("/banners/{id}?op=MARK")
    fun markBannerRead(@Path("id") id: String): NetworkCall<Void>

    companion object {
        const val CLIENT_TYPE = "android"
    }
}
