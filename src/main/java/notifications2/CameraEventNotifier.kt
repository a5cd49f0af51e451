/*
 * Turns camera events into notification text and keeps unread counts per event type in the user
 * data cache, mirroring their total in a state flow that observers can collect. Counts are keyed
 * by event type, and the same type numbers serve as notification ids when notifications are
 * cancelled. formatEventMessage picks a message by event type. The stove and light reports use
 * relativeDayResId, and the generic fallback uses the cached per-type count. After each count
 * change the flow is reloaded from the cache, so the flow never keeps its own tally.
 */
package notifications2

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.telephony.PhoneNumberUtils
import androidx.core.content.ContextCompat
import app.ext2.CalendarUtils
import com.zentarix.client.R
import com.zentarix.client.common.model.CameraEventType
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.services.firebase.fcm.ArchiveExportNotificationStatus
import com.zentarix.client.services.firebase.fcm.FcmUtils
import com.zentarix.client.ui.findByPhoneNumber
import com.zentarix.client.utility.LocalizedStrings
import app.ext.hasPermission
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.text.SimpleDateFormat
import java.util.Locale

class CameraEventNotifier(private val applicationContext: Context, private val userDataCache: UserDataCache) {

    /**
     * Seeded from the cache's total, so collectors see the stored count before any change is made
     * in this session.
     */
    private val mutableCount = MutableStateFlow(userDataCache.notificationsCount)

    val countFlow = mutableCount.asStateFlow()

    /**
     * Maps an English relative-day phrase to a string resource. Any phrase not listed, such as "3
     * weeks ago", falls through to the generic weeks-ago string, so the lookup never fails.
     */
    private fun relativeDayResId(dayName: String): Int {
        return when (dayName) {
            "yesterday" -> R.string.zentarix_push_notification_date_yesterday
            "tomorrow" -> R.string.zentarix_push_notification_date_tomorrow
            "2 weeks ago" -> R.string.zentarix_push_notification_date_two_weeks_ago
            "in 1 week" -> R.string.zentarix_push_notification_date_next_week
            "last week" -> R.string.zentarix_push_notification_date_last_week
            else -> R.string.zentarix_push_notification_date_weeks_ago
        }
    }

    fun cancelAllNotifications() {
        // The count is cleared before the service lookup, so it is reset even when the exception
        // below is thrown.
        resetNotificationsCount()
        val notificationManager = ContextCompat.getSystemService(
            applicationContext,
            NotificationManager::class.java
        ) ?: throw IllegalStateException("${NotificationManager::class.java.canonicalName} is not a supported system service.")

        // Each event type number is used as a notification id, and -1 is left out of the cancel
        // calls.
        CameraEventType.ALL.filter { it != -1 }
            .forEach(notificationManager::cancel)
    }

    fun addNotificationsCount(eventType: Int, count: Int) {
        // Read-modify-write of one type's count: with 3 stored for a type and count 2, that type
        // becomes 5. The flow then takes the cache's total, not the per-type value.
        userDataCache.setNotificationsCount(
            eventType,
            userDataCache.getNotificationsCount(eventType) + count
        )
        mutableCount.value = userDataCache.notificationsCount
    }

    fun resetNotificationsCount() {
        userDataCache.clearNotificationsCount()
        mutableCount.value = 0
    }

    fun formatEventMessage(context: Context, event: CameraEvent): String =
        when (event.type) {
            // Archive export result. A missing start or end time falls back to the current time.
            // The end is shown as a time only when it is on the same day as the start: 10:00:00 to
            // 12:30:00 on one day prints the end as "12:30:00", while an end on the next day gets
            // the full date form.
            22 -> {
                val startTime = event.startTime ?: System.currentTimeMillis()
                val endTime = event.endTime ?: System.currentTimeMillis()
                val isSameDay = CalendarUtils.isSameDay(startTime, endTime)
                val dateFormatter = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.getDefault())
                val timeFormatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val endTimeFormatter =
                    if (isSameDay) timeFormatter else dateFormatter
                val notificationMessageResId =
                    if (event.archiveExportStatus == ArchiveExportNotificationStatus.READY) {
                        R.string.exportedFragment_message_exportReady
                    } else {
                        R.string.exportedFragment_message_exportStopped
                    }
                context.getString(
                    notificationMessageResId,
                    dateFormatter.format(startTime),
                    endTimeFormatter.format(endTime)
                )
            }
            14 -> {
                // Camera deleted. The owner value is replaced by a contact name only when contacts
                // permission is granted, the value has no "@" and it parses as a global phone
                // number. Without a matching contact the raw value stays, and a null owner becomes
                // an empty string.
                val contactName = event.cameraOwnerName?.let { contactName ->
                    if (context.hasPermission(Manifest.permission.READ_CONTACTS) && !contactName.contains(
                            "@"
                        ) && PhoneNumberUtils.isGlobalPhoneNumber(contactName)
                    ) {
                        val contact = findByPhoneNumber(context, contactName)
                        if (contact != null) contact.name else contactName
                    } else contactName
                }
                context.getString(R.string.camera_deleted_message, contactName ?: "", event.cameraName ?: "")
            }
            15 -> {
                val `when` = relativeDayResId(event.`when`)
                // A quantity of 0 or 1 picks the singular text with only the day; 2 or more picks
                // the plural text with the quantity.
                if (event.quantity < 2) {
                    context.getString(
                        R.string.zentarix_push_notification_eventStoveTurnOff,
                        context.getString(`when`)
                    )
                } else {
                    context.getString(
                        R.string.zentarix_push_notification_eventStovesTurnOff,
                        event.quantity,
                        context.getString(`when`)
                    )
                }
            }
            16 -> {
                val `when` = relativeDayResId(event.`when`)
                if (event.quantity < 2) {
                    // Same singular and plural split as the stove case, but formatted through
                    // LocalizedStrings instead of context.getString.
                    LocalizedStrings.getFormattedString(
                        context,
                        R.string.zentarix_push_notification_eventLightTurnOff,
                        context.getString(`when`)
                    )
                } else {
                    LocalizedStrings.getFormattedString(
                        context,
                        R.string.zentarix_push_notification_eventLightsTurnOff,
                        event.quantity,
                        context.getString(`when`)
                    )
                }
            }
            else -> {
                val tag = FcmUtils.getTag(event).eventObjectName
                // A description carried by the event is used first. Otherwise the text is built
                // from the event's tag name and the cached count for its type.
                event.description
                    ?: context.getString(
                        R.string.zentarix_push_notification_body_text,
                        tag,
                        getNotificationsCount(event.type)
                    )
            }
        }

    fun getNotificationsCount(eventType: Int) = userDataCache.getNotificationsCount(eventType)
}
