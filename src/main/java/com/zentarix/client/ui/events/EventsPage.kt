package com.zentarix.client.ui.events

import com.zentarix.client.common.model.CameraEventEntity

/**
 * One page of filtered events, with the kind of load that brought it.
 */
data class EventsPage(
    val roster: List<CameraEventEntity>,
    val loadType: EventsFilteredListViewModel.LoadType,
)
