/*
 * Helpers for patch maps, config lookup with state, and number conversion.
 */
@file:JvmName("UtilsKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

fun createPatch(key: String, value: Any): Map<String, Any?> =
    mapOf(key to value)

fun Map<String, CameraConfig>.parseSyncable(key: String): Pair<CameraConfig, CameraConfigState>? {
    val value = this[key]
    val state = value?.state
    return if (value != null && state != null) Pair(value, state) else null
}

fun numberToInt(value: Any?): Int? {
    // Only Double values convert, truncating toward zero, so 2.9 gives 2 and an Int gives null.
    return (value as? Double)?.toInt()
}
