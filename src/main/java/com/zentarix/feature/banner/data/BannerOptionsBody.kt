package com.zentarix.feature.banner.data

import n6.c_2

data class BannerOptionsBody(
    @c_2("client_type") val clientType: String,
    @c_2("client_version") val clientVersion: String,
    @c_2("country") val country: String? = null,
    @c_2("language") val language: String? = null
)
