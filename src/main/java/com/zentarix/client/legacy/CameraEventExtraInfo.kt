/*
 * Holds optional event text and camera name alongside a required event object name.
 */
package com.zentarix.client.legacy

data class CameraEventExtraInfo(
    val eventInfo: String?,
    val eventObjectName: String,
    val cameraName: String?
)
