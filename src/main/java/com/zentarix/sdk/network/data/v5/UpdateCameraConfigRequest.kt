package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of cameras/{id}/config?op=UPDATE: the changed keys ("motion_detector/enabled": true, ...).
 */
data class UpdateCameraConfigRequest(
    @SerializedName("config")
    val config: Map<String, Any?>,
    @SerializedName("wait")
    val wait: Boolean = false,
)
