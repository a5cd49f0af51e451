/*
 * Shows and removes a persistent notification saying the device is controlled by a cloud. Its only
 * action relaunches SplashActivity to log out. Both methods address the notification by the tag
 * CloudSelection and id 100.
 */
package notifications

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zentarix.client.R
import com.zentarix.client.ui.SplashActivity
import com.zentarix.sdk.network.data.v5.CloudInfo

class CloudNotifier(
    private val context: Context,
    private val channelManager: NotificationChannelManager
) {
    companion object

    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

    @SuppressLint("InlinedApi")
    fun showCloudSelection(cloudInfo: CloudInfo) {
        // Two lines: the cloud id with its prefix in parentheses, then the api4 host.
        val text = "${cloudInfo.id} (${cloudInfo.idPrefix})\n${cloudInfo.api4Host}"

        val intent: Intent = Intent(context, SplashActivity::class.java)
            .apply {
                // Starts SplashActivity in a fresh task, with the CLEAR_CLOUDS extra set to true.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("CLEAR_CLOUDS", true)
            }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
        // its extras; FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ 0,
            /* intent = */ intent,
            /* flags = */ PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        channelManager.createChannel()
        val builder = NotificationCompat.Builder(
            /* context = */ context,
            /* channelId = */ channelManager.channelId
        ).apply {
            setSmallIcon(R.drawable.ic_notification_small)
            setContentTitle(context.getString(R.string.this_device_is_controlled_by_cloud))
            setContentText(text)
            // Ongoing, so the user cannot swipe it away; cancelCloudSelection removes it.
            setOngoing(true)
            addAction(0, context.getString(R.string.logout_this_device), pendingIntent)
        }

        val notification = builder.build()
        notificationManager.notify("CloudSelection", 100, notification)
    }

    fun cancelCloudSelection() {
        notificationManager.cancel("CloudSelection", 100)
    }

}
