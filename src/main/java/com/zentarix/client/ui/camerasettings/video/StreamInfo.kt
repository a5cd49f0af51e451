/*
 * One stream's kind, sync state and parameters, where a null parameter is not shown.
 */
package com.zentarix.client.ui.camerasettings.video

data class StreamInfo(
    val type: StreamType,
    val state: SyncState,
    val resolutionInfo: ParameterInfo<String>?,
    val bitrateInfo: ParameterInfo<Int>?,
    val frameRateInfo: ParameterInfo<Int>?,
)
