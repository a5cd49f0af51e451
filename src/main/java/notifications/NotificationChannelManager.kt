/*
 * Creates the low-importance notification channel with id "service" that both notifiers post to,
 * taking its name from a string resource.
 */
package notifications

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.zentarix.client.R

class NotificationChannelManager(
    private val context: Context
) {
    companion object

    private val notificationManager = NotificationManagerCompat.from(context)

    fun createChannel() {
        val channel = NotificationChannelCompat.Builder(
            channelId,
            NotificationManagerCompat.IMPORTANCE_LOW
        ).apply {
            setName(context.getString(R.string.service_channel_name))
            setShowBadge(true)
        }.build()

        // Calling this again with the same id updates the existing channel's name instead of
        // adding a second channel.
        notificationManager.createNotificationChannel(channel)
    }

    val channelId: String
        get() = "service"
}
