/*
 * Wraps a typed RangeConfig with the stream and parameter type it came from, exposing its fields
 * and building validated patches.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class StreamParameterConfig<T: Any>(
    val streamType: StreamConfigType,
    val parameterType: StreamParameterConfigType,
    private val config: RangeConfig<T>
) {
    fun createPatch(newValue: T): Map<String, Any?> {
        // Throws IllegalArgumentException for any value outside the allowed list, before the key
        // is built.
        require(range.contains(newValue)) { "Value should be one of $range" }
        return createPatch(
            key = getKey(streamType, parameterType),
            value = newValue
        )
    }

    val value: T? get() = config.value
    val lastKnownValue: T? get() = config.lastKnownValue
    val range: List<T> get() = config.range
    val state: CameraConfigState get() = config.state
}
