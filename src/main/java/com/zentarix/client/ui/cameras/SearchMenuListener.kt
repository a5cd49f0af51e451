package com.zentarix.client.ui.cameras

import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import com.zentarix.client.ui.cameras.CamerasFragment.ScreenState

class SearchMenuListener internal constructor(
    private val callback: OnBackPressedCallback,
    private val fragment: CamerasFragment
) : MenuItem.OnActionExpandListener {

    /**
     * Back handling is turned off once search closes. A search state goes back to a selection
     * state built from the current camera map, and its isUpdating flag carries over.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        callback.isEnabled = false
        val value = getStateFlow(fragment).value
        if (value is ScreenState.ContentState.SearchState) {
            getStateFlow(fragment).value =
                createSelectionStateFor(
                    fragment,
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
        val v = getStateFlow(fragment).value
        if (v is ScreenState.ContentState.DataState) {
            getStateFlow(fragment).value =
                buildSearchStateFor(
                    fragment,
                    fragment.cameraStore.cameraMap,
                    "",
                    v.isUpdating
                )
        }
        return true
    }
}
