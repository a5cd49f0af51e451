package com.zentarix.client.utility

/**
 * Which live events the events screens show as they arrive: the cameras and the event type codes
 * (CameraEvent's numeric types) the user's filter selects. A null set selects everything, so with
 * no filter set every event is shown. One instance is shared (a Koin single).
 */
class FilterManager {

    @Volatile
    var cameraIds: Set<String>? = null

    @Volatile
    var eventTypes: Set<Int>? = null

    fun shouldShowEvent(cameraId: String, eventType: Int): Boolean =
        cameraIds?.contains(cameraId) != false && eventTypes?.contains(eventType) != false

    /** The same check under the name the events list asks it by. */
    fun isEnabled(cameraId: String, eventType: Int): Boolean = shouldShowEvent(cameraId, eventType)
}

/** The events list's name for the same filter. */
typealias EventTypeFilter = FilterManager
