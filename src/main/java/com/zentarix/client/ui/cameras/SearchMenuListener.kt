package com.zentarix.client.ui.cameras

import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import com.zentarix.client.ui.cameras.CamerasFragment.ViewState as ScreenState

class SearchMenuListener internal constructor(
    private val callback: OnBackPressedCallback,
    private val fragment: CamerasFragment
) : MenuItem.OnActionExpandListener {

    /**
     * Back handling is turned off once search closes. A search state goes back to a data
     * state built from the current camera map, and its isUpdating flag carries over.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        callback.isEnabled = false
        val value = fragment.state.value
        if (value is ScreenState.ContentState.SearchState) {
            fragment.state.value =
                fragment.buildDataState(
                    fragment.cameraStore.cameraMap,
                    value.isUpdating
                )
        }
        // Returning true lets the action view collapse.
        return true
    }

    /**
     * Back handling is on only while search is open. Only a data state switches to search, which
     * starts with an empty query.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        callback.isEnabled = true
        val v = fragment.state.value
        if (v is ScreenState.ContentState.Data) {
            fragment.state.value =
                fragment.buildSearchState(
                    fragment.cameraStore.cameraMap,
                    "",
                    v.isUpdating
                )
        }
        return true
    }
}
