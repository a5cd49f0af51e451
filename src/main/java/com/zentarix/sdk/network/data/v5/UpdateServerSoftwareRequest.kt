package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of servers/{id}/software_version?op=UPDATE; the latest version when null.
 */
data class UpdateServerSoftwareRequest(
    @SerializedName("version")
    val version: String? = null,
)
