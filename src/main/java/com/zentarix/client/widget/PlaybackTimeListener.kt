/*
 * Callback receiving a playback time value for one camera id.
 */
package com.zentarix.client.widget

interface PlaybackTimeListener {
    fun onPlaybackTime(cameraId: String, time: Long)
}
