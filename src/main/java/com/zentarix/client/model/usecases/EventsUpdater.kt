/*
 * Contract: register a callback for updated events, report loaded and visible events, and call the
 * suspending run.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.common.model.CameraEventEntity

interface EventsUpdater {
	fun onEventsUpdated(callback: (List<EventsUpdaterImpl.UpdatedEvent>) -> Unit)
	fun onEventsLoaded(loadedEvents: List<CameraEventEntity>)
	fun onVisibleEventsChanged(visibleEvents: List<CameraEventEntity>)
	suspend fun run()
}
