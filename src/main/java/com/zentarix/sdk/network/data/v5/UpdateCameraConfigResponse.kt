package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig

/**
 * Reply of cameras/{id}/config?op=UPDATE: the config after the change.
 */
data class UpdateCameraConfigResponse(
    @SerializedName("config")
    val config: Map<String, CameraConfig>? = null,
)
