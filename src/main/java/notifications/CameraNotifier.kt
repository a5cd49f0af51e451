/*
 * Posts and cancels notifications for each camera, tagging each with the camera id so
 * notifications for different cameras stay separate. showStatus uses id 0 and showAlert uses id 1.
 * postNotification skips any id recorded in activeIds for that camera. cancelAndRecord removes the
 * status notification and records id 0, which blocks later status posts until forget removes the
 * record.
 */
package notifications

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zentarix.client.R

class CameraNotifier(
    private val context: Context,
    private val channelManager: NotificationChannelManager
) {
    companion object {
        /**
         * Example: camera id cam1 gives the tag Camera(cam1); the tag and the id together identify
         * a notification.
         */
        private fun tag(cameraId: String): String {
            return "Camera($cameraId)"
        }
    }

    private val notificationManager = NotificationManagerCompat.from(context)

    // Notification ids recorded per camera; postNotification skips these until they are forgotten.
    private val activeIds = mutableMapOf<String, MutableSet<Int>>()

    fun cancel(cameraId: String) {
        notificationManager.cancel(tag(cameraId), 0)
    }

    /**
     * Clears only the record for status id 0; this class never records id 1.
     */
    fun forget(cameraId: String) {
        forgetId(cameraId, 0)
    }

    fun showAlert(
        cameraId: String,
        title: String,
        message: String,
        pendingIntent: PendingIntent
    ) {
        postNotification(cameraId, 1, title, message, pendingIntent)
    }

    fun showStatus(
        cameraId: String,
        title: String,
        message: String,
        pendingIntent: PendingIntent
    ) {
        postNotification(cameraId, 0, title, message, pendingIntent)
    }

    fun cancelAndRecord(cameraId: String) {
        cancel(cameraId)
        addId(cameraId, 0)
    }

    private fun addId(cameraId: String, notificationId: Int) {
        activeIds.getOrPut(cameraId) {
            mutableSetOf()
        }.add(notificationId)
    }

    private fun isShown(cameraId: String, notificationId: Int): Boolean {
        return activeIds[cameraId].orEmpty().contains(notificationId)
    }

    private fun forgetId(cameraId: String, notificationId: Int) {
        // Leaves the camera's set in the map even when it becomes empty; an unknown camera is a
        // no-op.
        activeIds[cameraId]?.apply {
            remove(notificationId)
        }
    }

    private fun postNotification(
        cameraId: String,
        notificationId: Int,
        title: String,
        message: String,
        pendingIntent: PendingIntent
    ) {
        if (isShown(cameraId, notificationId)) {
            return
        }

        // The channel is created before each post, because on Android 8 and later a notification
        // posted to a missing channel is not shown.
        channelManager.createChannel()

        val builder = NotificationCompat.Builder(context, channelManager.channelId)
            .apply {
                setSmallIcon(R.drawable.notification_alerts)
                setContentTitle(title)
                setContentText(message)
                setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(message)
                )
                setContentIntent(pendingIntent)
                // Tapping runs pendingIntent and removes the notification.
                setAutoCancel(true)
            }

        val notification = builder.build()

        notificationManager.notify(
            tag(cameraId),
            notificationId,
            notification
        )
    }
}
