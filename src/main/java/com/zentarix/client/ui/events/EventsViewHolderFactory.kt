package com.zentarix.client.ui.events

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.legacy.CameraEvent

/**
 * Shows an event that came in over the activity's content: its title, or its description when
 * it has no title. [openedFromPlayer] tells the screen was opened from the player.
 */
class EventsViewHolderFactory(private val activity: Activity, val openedFromPlayer: Boolean) {

    private var event: CameraEvent? = null

    fun setEvent(event: CameraEvent) {
        this.event = event
    }

    fun show() {
        val shown = event ?: return
        val text = shown.title ?: shown.description ?: return
        Snackbar.make(activity.findViewById<View>(android.R.id.content), text, Snackbar.LENGTH_LONG).show()
    }
}
