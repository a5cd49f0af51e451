/*
 * Tells a NotificationsBar.Listener when in-app notifications appear on or leave its screen.
 * register puts a hierarchy listener on the wrapper whose id the listener gives. A child whose tag
 * is an InAppNotification, as InAppNotification.show tags its view, counts as shown when added and
 * as hidden when removed. unregister clears that listener again.
 */
package com.zentarix.client.utility.notifications

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.zentarix.client.ui.NotificationsBar
import com.zentarix.client.widget.InAppNotification

/**
 * A listener watching the in-app notifications (InAppNotification) added to and removed from its
 * screen's notifications wrapper.
 */
class NotificationsSubscription private constructor(private val wrapper: ViewGroup) {

    companion object {

        /** Null when the screen has no notifications wrapper laid out. */
        @JvmStatic
        fun register(activity: Activity, listener: NotificationsBar.Listener): NotificationsSubscription? {
            val wrapper = activity.findViewById<ViewGroup?>(listener.getNotificationsWrapperId()) ?: return null
            // A ViewGroup keeps only one such listener, so this replaces any listener set earlier.
            wrapper.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    (child.tag as? InAppNotification)?.let(listener::onNotificationShown)
                }

                override fun onChildViewRemoved(parent: View, child: View) {
                    if (child.tag is InAppNotification) listener.onNotificationHidden()
                }
            })
            return NotificationsSubscription(wrapper)
        }

        @JvmStatic
        fun unregister(activity: Activity, subscription: NotificationsSubscription?) {
            subscription?.wrapper?.setOnHierarchyChangeListener(null)
        }
    }
}
