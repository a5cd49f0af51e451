/*
 * Builds bitrate, fps and resolution configs for one stream type from a camera config map, each
 * computed once at construction. Every property follows the same path through createConfig, and
 * any failing step leaves that property null.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class StreamConfigMapper(
    configs: Map<String, CameraConfig>,
    val type: StreamConfigType
) {

    companion object {
        private fun <T: Any> createConfig(
            map: Map<String, CameraConfig>,
            type: StreamConfigType,
            parameterType: StreamParameterConfigType,
            mapper: (Any?) -> T?
        ): StreamParameterConfig<T>? {
            val key = getKey(type, parameterType)
            // Null unless the key has both an entry and a state and its value passes the mapper.
            // The result keeps the stream and parameter types so later patches target the same
            // key.
            return map.parseSyncable(key)?.transformToRangeConfig(mapper)?.let { config ->
                return StreamParameterConfig(
                    streamType = type,
                    parameterType = parameterType,
                    config
                )
            }
        }
    }

    val bitrateConfig = createConfig(
        map = configs,
        type = type,
        parameterType = StreamParameterConfigType.Bitrate,
        ::mapToInt
    )

    val fpsConfig = createConfig(
        map = configs,
        type = type,
        parameterType = StreamParameterConfigType.Fps,
        ::mapToInt
    )

    val resolutionConfig = createConfig(
        map = configs,
        type = type,
        parameterType = StreamParameterConfigType.Resolution,
        ::mapToString
    )
}
