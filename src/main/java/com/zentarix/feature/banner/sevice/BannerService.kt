package com.zentarix.feature.banner.sevice

import com.zentarix.feature.banner.data.BannerModel
import com.zentarix.feature.banner.data.BannerOptionsBody
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import he.a_2
import he.o_2
import he.s_2

interface BannerService {

    @o_2("/banners?op=FIND")
    fun getUserBanners(
        @a_2
        options: BannerOptionsBody,
    ): NetworkCall<List<BannerModel>>

    /**
     * Static banners are requested without an access token. User banners and marking as read go
     * through the authorized path.
     */
    @NoAuth
    @o_2("/banners?op=FIND_NO_AUTH")
    fun getStaticBanners(
        @a_2
        options: BannerOptionsBody,
    ): NetworkCall<List<BannerModel>>

    /**
     * The response has no body; only the call's outcome is used.
     */
    @o_2("/banners/{id}?op=MARK")
    fun markBannerRead(@s_2("id") id: String): NetworkCall<Void>

    companion object {
        const val CLIENT_TYPE = "android"
    }
}
