/*
 * Decides whether a camera's fetched data can tell its motion detector type, and whether it
 * supports the grid detector.
 */
package com.zentarix.client.utility

import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature

fun Camera.isEnoughInfoToGetMotionDetectorType(): Boolean {
    // Cameras with the cloud config feature need a non-empty raw config map, and null or empty
    // gives false. Other cameras always pass.
    return if (hasCloudConfigFeature) {
        rawConfigMap?.isNotEmpty() ?: false
    } else {
        true
    }
}

fun Camera.isGridMotionDetectorSupported(): Boolean {
    // Throws for a cloud-config camera without config. Cameras without the feature give false, and
    // the rest need both main and zone config.
    if (!isEnoughInfoToGetMotionDetectorType()) {
        throw IllegalStateException(
            "`config` field is null of a camera with cloud config, " +
                    "this should not happen. May be camera is not fully fetched ?"
        )
    }
    if (!hasCloudConfigFeature) {
        return false
    }
    val config = motionDetectorConfig
    return config.motionDetectorMainConfig != null && config.motionDetectorZoneConfig != null
}
