package com.zentarix.sdk.network.data.v5.cameraconfig

/** Значение с диапазоном, описанным как диапазон [минимум, максимум] */
data class PointInIntRangeConfig(
    val chosenPoint: Int,
    val range: IntRange,
    val granularity: Int?,
    val state: CameraConfigState
)
