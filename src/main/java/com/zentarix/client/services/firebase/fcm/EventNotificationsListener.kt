package com.zentarix.client.services.firebase.fcm

import com.zentarix.client.legacy.CameraEvent

/**
 * A screen that follows the user's camera events while it is shown: PushEventsManager tells it how
 * many new events came by push, EventListenersRegistry when the mute state or the event types
 * change.
 */
interface EventNotificationsListener {

    fun onEventReceived(event: CameraEvent)

    /** Whether the screen shows events of this type from this camera. */
    fun shouldShowEvent(cameraId: String, eventType: Int): Boolean

    /** The count of events pushed since the user last looked; 0 once they are seen. */
    fun onNewEventsCount(count: Int)

    /** The user's notifications were muted or turned back on. */
    fun onMuteStateChanged()

    /** The event types (names, codes) were loaded anew. */
    fun onEventTypesChanged()
}
