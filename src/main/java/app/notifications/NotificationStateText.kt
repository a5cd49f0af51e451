package app.notifications

import android.content.Context
import com.zentarix.client.R
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.v5.user.NotificationState

/**
 * The banner text for notifications that are off: "off" for good, or "off until" the end time.
 */
fun NotificationState.TurnedOff.getNotificationText(context: Context): String = when (this) {
    is NotificationState.TurnedOff.Permanently -> context.getString(R.string.tm_notification_status_turned_off_short)
    is NotificationState.TurnedOff.Temporarily -> context.getString(
        R.string.tm_notification_status_turned_off_until,
        AppUtils.formatTimestampOptionalAgo(context, untilMillis, false),
    )
}
