@file:JvmName("ConfigKeys")

package com.zentarix.sdk.network.data.v5.cameraconfig

/** The config key of a stream parameter, e.g. "video/main/bitrate". */
fun getKey(type: StreamConfigType, parameterType: StreamParameterConfigType): String =
    "video/${type.key}/${parameterType.key}"

/** JSON numbers come as Double: a whole number gives an Int, anything else null. */
fun mapToInt(value: Any?): Int? = (value as? Number)?.toInt()

fun mapToString(value: Any?): String? = value as? String

fun Pair<CameraConfig, CameraConfigState>?.asCameraBooleanConfig(): CameraBooleanConfig? {
    if (this == null) return null
    val value = first.value as? Boolean ?: return null
    return CameraBooleanConfig(value, second)
}

fun parseSyncable(configs: Map<String, CameraConfig>, key: String): Pair<CameraConfig, CameraConfigState>? =
    configs.parseSyncable(key)

fun Any?.numberToInt(): Int? = numberToInt(this)
