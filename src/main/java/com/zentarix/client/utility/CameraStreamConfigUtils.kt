/*
 * Extension helpers that flatten a camera's main and sub stream mappers into their parameter
 * configs, test whether a camera has on-screen display or stream parameter settings, and map a
 * boolean config's sync state to a status indicator value.
 */
package com.zentarix.client.utility

import com.zentarix.client.widget.StatusIndicator
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper

internal fun StreamConfigMapper.toStreamParameterConfigs(): List<StreamParameterConfig<*>> {
    // Absent configs are dropped, so the list holds zero to three items in resolution, bitrate,
    // fps order.
    return listOfNotNull(resolutionConfig, bitrateConfig, fpsConfig)
}

internal fun VideoStreamConfigMapper.toAllParameterConfigs(): List<StreamParameterConfig<*>> {
    // Main stream configs come first, then sub stream configs.
    return toStreamConfigMappers().flatMap { it.toStreamParameterConfigs() }
}

internal fun VideoStreamConfigMapper.toStreamConfigMappers(): List<StreamConfigMapper> {
    return listOf(mainStreamConfigMapper, subStreamConfigMapper)
}

internal fun Camera.hasOsdConfig(): Boolean {
    // A null config map counts as empty, giving false.
    return rawConfigMap.orEmpty().keys.any { it.startsWith("osd/") }
}

internal fun Camera.hasParameterConfigs(): Boolean {
    return videoStreamConfigMapper.toAllParameterConfigs().isNotEmpty()
}

internal fun CameraBooleanConfig?.toToggleState(): StatusIndicator.Status {
    // Order matters: a syncing or failed config shows Wait or Error even when it is enabled.
    return when {
        this == null -> StatusIndicator.Status.Off
        state == CameraConfigState.SYNCING -> StatusIndicator.Status.Wait
        state == CameraConfigState.FAILED_TO_SYNC -> StatusIndicator.Status.Error
        isEnabled -> StatusIndicator.Status.On
        else -> StatusIndicator.Status.Off
    }
}
