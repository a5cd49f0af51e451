/*
 * Converts a config and state pair into a typed RangeConfig through a caller-supplied mapper.
 */
@file:JvmName("RangeConfigKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

fun <T> Pair<CameraConfig, CameraConfigState>.transformToRangeConfig(
    mapper: (Any?) -> T?,
): RangeConfig<T>? {
    val value = mapper(first.value) ?: return null
    // Unlike the value, a last known value the mapper rejects stays null instead of failing the
    // whole result.
    val lastKnownValue = mapper(first.lastKnownValue)

    val range = first.range?.mapNotNull { (mapper(it)) } ?: return null
    return RangeConfig(
        value = value,
        lastKnownValue = lastKnownValue,
        range = range,
        state = second,
    )
}
