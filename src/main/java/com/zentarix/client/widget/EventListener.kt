package com.zentarix.client.widget

/**
 * The events list's listener: the event actions of [CameraEventListener] plus the share button
 * of an event card, which shares the event's clip.
 */
interface EventListener : CameraEventListener {
    fun onShareClip(clipUrl: String, time: Long)
}
