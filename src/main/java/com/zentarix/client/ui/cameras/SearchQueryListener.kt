/*
 * Reacts to search text. Each change rebuilds the search state from the full camera map, and
 * submitting only drops keyboard focus.
 */
package com.zentarix.client.ui.cameras

import androidx.appcompat.widget.SearchView
import com.zentarix.client.ui.cameras.CamerasFragment.ViewState as ScreenState

class SearchQueryListener internal constructor(
    private val searchView: SearchView,
    private val fragment: CamerasFragment
) : SearchView.OnQueryTextListener {

    override fun onQueryTextChange(query: String): Boolean {
        // Filtering applies only while the search state is active
        val value = fragment.state.value
        // Text changes outside the search state are ignored.
        if (value is ScreenState.ContentState.SearchState) {
            // The filter always starts from the full camera map, so deleting characters widens the
            // results again.
            fragment.state.value =
                fragment.buildSearchState(
                    fragment.cameraStore.cameraMap,
                    query,
                    value.isUpdating
                )
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Filtering has already happened on each change, so submit only hides focus.
        searchView.clearFocus()
        return true
    }
}
