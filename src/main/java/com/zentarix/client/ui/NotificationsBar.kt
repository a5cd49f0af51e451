package com.zentarix.client.ui

import com.zentarix.client.widget.InAppNotification

/** The in-app notifications bar of a screen: the wrapper its InAppNotifications are shown in. */
object NotificationsBar {

    /** A screen that moves its views out of the way of the notifications shown in its wrapper. */
    interface Listener {
        fun getNotificationsWrapperId(): Int

        fun onNotificationShown(notification: InAppNotification)

        fun onNotificationHidden()
    }
}
