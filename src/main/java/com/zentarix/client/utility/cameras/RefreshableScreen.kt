package com.zentarix.client.utility.cameras

/**
 * A screen that shows the camera list and can redraw it from the cameras it already holds (the
 * cameras promo page asks its host for this after the page changed something).
 */
interface RefreshableScreen {
    fun refreshList()
}
