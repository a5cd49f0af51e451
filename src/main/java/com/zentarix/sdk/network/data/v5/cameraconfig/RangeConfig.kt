/*
 * Holds a parsed config value, its last known value, the allowed values and the state.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

data class RangeConfig<T>(
    val value: T?,
    val lastKnownValue: T?,
    val range: List<T>,
    val state: CameraConfigState
)
