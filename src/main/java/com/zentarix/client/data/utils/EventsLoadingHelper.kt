package com.zentarix.client.data.utils

import com.zentarix.client.ui.events.EventsFilteredListViewModel

/**
 * Reads the loading state of an events list.
 */
object EventsLoadingHelper {
    /** Whether the last load failed. */
    fun hasError(data: EventsFilteredListViewModel.EventsLiveData): Boolean = data.error.value != null
}
