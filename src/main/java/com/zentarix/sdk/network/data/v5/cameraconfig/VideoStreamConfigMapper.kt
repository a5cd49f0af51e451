/*
 * Builds main and sub stream config mappers from the same camera config map.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class VideoStreamConfigMapper(
    configs: Map<String, CameraConfig>
) {
    val mainStreamConfigMapper = StreamConfigMapper(configs, StreamConfigType.Main)

    val subStreamConfigMapper = StreamConfigMapper(configs, StreamConfigType.Sub)
}
