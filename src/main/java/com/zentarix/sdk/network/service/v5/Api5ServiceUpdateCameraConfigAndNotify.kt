/*
 * Adapts the waiting updateCameraConfig overload to a listener. Its result is reported as
 * Succeeded with a null first argument, and any exception propagates to the caller instead of
 * reaching the listener.
 */
package com.zentarix.sdk.network.service.v5

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.networkcall.NetworkCallState

internal suspend fun Api5Service.updateCameraConfig(
    cameraId: String,
    patch: Map<String, Any>,
    initialPeriod: Long,
    periodMax: Long,
    listener: (NetworkCallState<Map<String, CameraConfig>>) -> Unit
) {
    val config = updateCameraConfig(cameraId, patch, initialPeriod, periodMax)
    listener(NetworkCallState.Succeeded(null, config))
}
