/*
 * Fixed tags typing each parameter: resolution as String, bitrate and frame rate as Int.
 */
package com.zentarix.client.ui.camerasettings.video

sealed class ParameterType<out T> {
    object ResolutionType : ParameterType<String>()
    object BitrateType : ParameterType<Int>()
    object FrameRateType : ParameterType<Int>()
}
