/*
 * Turns FCM data-message maps into CameraEvent objects and builds Android notifications for them.
 * parseEvent maps the "type" and "event" strings to integer event codes. It then fills in the
 * camera id, names, times, image and archive export status, and stores the title from composeTitle
 * in the event's details. getNotificationTitle reads the tag back through getTag. createBuilder
 * sets base notification settings, and createEventBuilder extends it with a picture, count and
 * badge. showDoorbellNotification joins these with a deep link to the doorbell call screen, and
 * getFcmToken fetches the messaging token only when Play services are available.
 */
package com.zentarix.client.services.firebase.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import app.camera.CameraId
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.zentarix.client.DrawableIds
import com.zentarix.client.IntegerIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.CameraEventExtraInfo
import com.zentarix.client.model.TemperatureScale
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.tasks.await
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import time.toTimestamp

/**
 * The logger is resolved lazily from Koin on first use, so Koin must be started before any method
 * here logs.
 */
object FcmUtils : KoinComponent {
    private val logger: Logger by inject()
    private val temperatureScale: TemperatureScale by inject()

    @JvmStatic
    fun createBuilder(
        context: Context,
        channelName: String?,
        timestamp: Long,
        title: String,
        message: String?,
        intent: PendingIntent
    ): NotificationCompat.Builder {
        // With no channel name, the single-argument constructor is used and no channel is set; on
        // Android 8 and later such a notification is not posted.
        val builder = if (channelName == null) NotificationCompat.Builder(context) else NotificationCompat.Builder(
            context,
            channelName
        )
        // Lights blink blue for 2000 ms on and 2000 ms off, auto-cancel dismisses the notification
        // when it is tapped, and BigTextStyle lets a long message expand.
        return builder.setContentIntent(intent)
            .setSmallIcon(DrawableIds.id_ic_notification)
            .setWhen(timestamp)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setLights(Color.BLUE, 2000, 2000)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
    }

    @JvmStatic
    fun createEventBuilder(
        context: Context,
        channelName: String?,
        timestamp: Long,
        title: String,
        message: String?,
        preview: Bitmap?,
        eventsCount: Int,
        intent: PendingIntent
    ): NotificationCompat.Builder {
        // Builds on the plain builder, so a preview only replaces the BigTextStyle set there.
        val builder = createBuilder(
            context,
            channelName,
            timestamp,
            title,
            message,
            intent
        )
        if (preview != null) {
            // Passing null to bigLargeIcon hides the large icon while expanded, so the preview
            // appears once as the big picture and as the large icon only when collapsed.
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(preview).bigLargeIcon(null as Bitmap?))
            builder.setLargeIcon(preview)
        }
        // The number is shown on launcher badges that support counts.
        builder.setNumber(eventsCount)
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        return builder
    }

    @JvmStatic
    private fun composeTitle(
        serverName: String?,
        cameraName: String?
    ): String {
        // Examples: server "Home" and camera "Door" give "Home - Door"; "door" and "Door" give
        // "Door"; "Home" and a blank camera give "Home"; both blank or null give "".
        var title = serverName
        if (title.isNullOrBlank() || cameraName.isNullOrBlank() || title.equals(
                cameraName,
                ignoreCase = true
            )
        ) {
            if (!cameraName.isNullOrBlank()) {
                title = cameraName
            } else if (title.isNullOrBlank()) {
                return ""
            }
        } else {
            title = "$title - $cameraName"
        }
        return title
    }

    @JvmStatic
    fun parseEvent(data: Map<String, String>): CameraEvent {
        // type selects the event family, while event refines the network-status, billing and
        // system families.
        val type = data["type"]
        val eventType = data["event"]
        val serverId = data["server"]
        // An unparsable time falls back to the current moment
        val timestampMillis: Long = try {
            // The time arrives in seconds, so "1700000000" becomes 1700000000000 ms; a missing or
            // non-numeric time fails to parse and is replaced by the current time.
            data["time"].orEmpty().toLong() * 1000
        } catch (ex: NumberFormatException) {
            logger.error(ex)
            System.currentTimeMillis()
        }
        // Stays -1 when type is absent or unlisted, or when its event value matches no listed
        // case.
        var eventCode = -1
        if (null != type) {
            when (type) {
                "motion" -> eventCode = 0
                "sound" -> eventCode = 3
                "network-status" -> if (null != eventType) when (eventType) {
                    "server-online", "camera-online" -> eventCode = 1
                    "server-offline", "camera-offline" -> eventCode = 2
                }
                "billing" -> if (null != eventType) {
                    if ("camera-tariff-expiration-coming" == eventType) {
                        eventCode = 15
                    } else if ("camera-tariff-expiration-complete" == eventType) {
                        eventCode = 16
                    }
                }
                "sensor-event" -> eventCode = 4
                "thermal" -> eventCode = 13
                "doorbell-call" -> eventCode = 11
                "system" -> if ("camera_shared" == eventType) {
                    eventCode = 14
                } else if ("archive-export-completed" == eventType) {
                    val status: String? = data["status"]
                    // An export completion counts only with status ready or error; any other
                    // status leaves the code at -1.
                    if (status == "ready" || status == "error") {
                        eventCode = 22
                    }
                }
                "analytics-line-crossing" -> eventCode = 17
                "analytics-area-invasion" -> eventCode = 18
                "analytics-tampering" -> eventCode = 19
                "analytics-loitering" -> eventCode = 20
                "analytics-object-removal" -> eventCode = 21
                "clear_notifications" -> eventCode = -900
            }
        }
        val cameraEvent = CameraEvent(eventCode, timestampMillis)

        // A clear-notifications event carries no further data
        if (eventCode == -900) {
            // The returned event carries only its code and timestamp.
            return cameraEvent
        }

        // Parse extra fields
        val cameraIndex: Int = try {
            val rawCameraIndex = data["camera"]
            // A missing camera index becomes 0, and a non-numeric one is logged and also becomes
            // 0.
            rawCameraIndex?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            logger.error(e)
            0
        }

        val pictureUrl = data["image"]
        val cameraName = data["camera_name"]
        val serverName = data["server_name"]
        val cameraAndServerName = composeTitle(serverName, cameraName)
        logger.debug("t:$type, e:$eventType")
        val extraInfo = CameraEventExtraInfo(eventType, cameraAndServerName, cameraName)
        cameraEvent.details = extraInfo
        // serverId is passed exactly as read from the map and may be null.
        cameraEvent.setCameraId(CameraId.format(serverId, cameraIndex))
        cameraEvent.imageUrl = pictureUrl

        when (eventCode) {
            13 -> {
                val value = data["value"]
                // toFloat throws on a non-numeric value, and nothing here catches it, so the
                // exception leaves parseEvent.
                val valueFloat = value?.toFloat() ?: 0f
                cameraEvent.setBodyTemperature(valueFloat)
            }
            15, 16 -> {
                val days = data["quantity"]
                // As with the thermal value, a non-numeric quantity throws out of parseEvent.
                val daysInt = days?.toInt() ?: 0
                cameraEvent.quantity = daysInt
                cameraEvent.`when` = data["when"]
            }
        }
        cameraEvent.cameraOwnerName = data["owner_name"]
        cameraEvent.cameraName = data["camera_name"]
        val startTime = data["start_time"]
        // Both times are parsed as Int before toTimestamp; a non-numeric value throws out of
        // parseEvent.
        cameraEvent.startTime = startTime?.toInt()?.toTimestamp()
        val endTime = data["end_time"]
        cameraEvent.endTime = endTime?.toInt()?.toTimestamp()
        val status = data["status"]
        // This runs for every event code except -900. A missing status leaves null, and any status
        // other than ready maps to ERROR.
        cameraEvent.archiveExportStatus =
            status?.let {
                if (it == "ready") ArchiveExportNotificationStatus.READY
                else ArchiveExportNotificationStatus.ERROR
            }
        cameraEvent.title = data["title"]
        cameraEvent.description = data["description"]
        return cameraEvent
    }

    @JvmStatic
    fun getNotificationTitle(context: Context, event: CameraEvent): String {
        // The tag is the details object that parseEvent filled with the composed name.
        val tag = getTag(event)
        val eventInfo = tag.eventInfo
        var title = tag.cameraName
        // The fallback name applies when the tag has no camera name.
        title = title ?: "Acme Viewer"
        // Example: a 30-character name keeps its first 25 characters plus an ellipsis, 26
        // characters in all.
        if (title.length > 25) title = title.substring(0, 25) + '…'
        // These types override the truncated name: type 11 uses a string resource, and type 22
        // uses the event's camera name untruncated, or "" when it is null.
        when (event.type) {
            11 -> title = context.getString(ResourceIds.UI_EVENT_TITLE_DOORBELL_CALL)
            22 -> title = event.cameraName ?: ""
        }
        logger.debug("get title for event: ${event.type}, event info: $eventInfo, app name: Acme Viewer, message: $title")
        return title
    }

    @JvmStatic
    fun showDoorbellNotification(
        context: Context,
        event: CameraEvent,
        cameraName: String,
        bitmap: Bitmap?,
        `when`: Long,
        internalPendingId: Int
    ) {
        //create pending intent
        val notifyIntent = NavDeepLinkBuilder(/* context = */ context)
            .setComponentName(/* activityClass = */ MainActivity::class.java)
            .setGraph(/* navGraphId = */ IntegerIds.NAV_GRAPH)
            .setDestination(/* destId = */ ViewIds.DOORBELL_CALL)
            .createPendingIntent()
        // create builder
        val channelId = context.getString(ResourceIds.UI_NOTIF_CHANNEL_ID_VIDEO_EVENT)
        val notificationTitle = context.getString(ResourceIds.UI_EVENT_DOORBELL_MISSED_CALL)
        // internalPendingId is passed as eventsCount, so it becomes the notification's badge
        // number.
        val builder = FcmUtils.createEventBuilder(
            /* context = */ context,
            /* channelName = */ channelId,
            /* timestamp = */ `when`,
            /* title = */ notificationTitle,
            /* message = */ cameraName,
            /* preview = */ bitmap,
            /* eventsCount = */ internalPendingId,
            /* intent = */ notifyIntent
        )
        //notify the notification
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The event type is the notification id, so a later notify with the same type replaces
        // this notification.
        nm.notify(event.type, builder.build())
    }

    /**
     * Get tag for notification.
     * It contains event info, device title
     *
     * @return not null
     */
    fun getTag(event: CameraEvent): CameraEventExtraInfo {
        return event.details
    }

    /**
     * Tries to get registered in firebase fcm token. May return null if getting was not successful
     *
     * @param context context of the app
     * @return token or null
     */
    suspend fun getFcmToken(context: Context): String? {
        // If google play services are not available or invalid, no token is requested.
        if (!AppUtils.isPlayServicesAvailable(context)) {
            // Returns before any Firebase call, so no token is requested without Play services.
            logger.warn("FCM Notifications: Ignore unsubscribing: google play services not found or invalid")
            return null
        }
        logger.debug("FCM Notifications: request fcm token")
        var token: String? = null
        try {
            // await suspends until the Firebase task finishes; any failure is logged, and the
            // method returns null.
            Firebase.messaging.token.await()?.let { token = it }
        } catch (e: Exception) {
            logger.error(e)
        }
        return token
    }


}
