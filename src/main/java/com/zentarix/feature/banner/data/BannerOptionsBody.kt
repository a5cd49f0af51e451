/*
 * Request body for banner fetches that names the client type and version; country and language are
 * optional and default to null.
 */
package com.zentarix.feature.banner.data

import com.google.gson.annotations.SerializedName

data class BannerOptionsBody(
    @SerializedName("client_type") val clientType: String,
    @SerializedName("client_version") val clientVersion: String,
    @SerializedName("country") val country: String? = null,
    @SerializedName("language") val language: String? = null
)
