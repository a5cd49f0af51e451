/*
 * Reads a config and state pair as an integer point in a range, or null when any part is unusable.
 */
@file:JvmName("PointInIntRangeConfigKt")

package com.zentarix.sdk.network.data.v5.cameraconfig

fun Pair<CameraConfig, CameraConfigState>?.asPointInIntRange(): PointInIntRangeConfig? {
    if (this == null) return null
    val chosenPoint = numberToInt(first.value) ?: return null
    val range = first.range ?: return null
    // A range of [0.0, 100.0, 5.0] gives bounds 0..100 and granularity 5, while fewer than two
    // numbers yields null.
    val values = range.mapNotNull(::numberToInt).takeIf { it.size > 1 } ?: return null
    return PointInIntRangeConfig(
        chosenPoint = chosenPoint,
        range = IntRange(values[0], values[1]),
        granularity = values.getOrNull(2),
        state = second,
    )
}
