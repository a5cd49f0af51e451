/*
 * Applies a config patch to a camera, calling waitForCameraConfigToSync both before the write and
 * after a pause, and returns the map from the final wait.
 */
package com.zentarix.sdk.network.service.v5

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import kotlinx.coroutines.delay

internal suspend fun Api5Service.updateCameraConfig(
    cameraId: String,
    patch: Map<String, Any>,
    initialPeriod: Long,
    periodMax: Long
): Map<String, CameraConfig> {
    // An empty patch throws IllegalArgumentException before any request is made.
    require(patch.isNotEmpty()) { "patch cannot be empty" }

    // Дождаться, когда конфиг камеры придет в консистентное состояние.
    waitForCameraConfigToSync(cameraId, patch.keys, initialPeriod, periodMax)

    // The response from this call is discarded.
    updateCameraConfig(cameraId, patch, false).executeAsync()
    // delay takes milliseconds, so an initialPeriod of 500 pauses for half a second.
    delay(initialPeriod)

    //Гарантируем согласованность ответа возвращаемого этим методом
    return waitForCameraConfigToSync(cameraId, patch.keys, initialPeriod, periodMax)
}
