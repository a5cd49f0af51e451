package com.zentarix.client.ui.facerecognition.notification.data

import android.graphics.Color
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import java.util.Date
import java.util.UUID
import org.json.JSONObject

/**
 * Reads a face-recognition push ("type" = "face-recognized") into a stored notification. The data
 * carries the event ("event_id", "timestamp" in ms, "camera_id", "camera_name", "event_image") and
 * two JSON objects: "person_info" (id, name, image_url, url, description) and "gallery_info" (id,
 * name, color as #RRGGBB).
 */
fun extractJalnoTro(msg: RemoteMessage): JalnoTro {
    val data = msg.data
    val person = data["person_info"]?.let { JSONObject(it) }
    val gallery = data["gallery_info"]?.let { JSONObject(it) }
    return JalnoTro(
        id = data["event_id"] ?: msg.messageId ?: UUID.randomUUID().toString(),
        timestamp = data["timestamp"]?.toLongOrNull()?.let { Date(it) } ?: Date(),
        cameraId = data["camera_id"].orEmpty(),
        cameraName = data["camera_name"].orEmpty(),
        eventImageUrl = data["event_image"],
        personId = person?.optString("id")?.takeIf { it.isNotEmpty() },
        personName = person?.optString("name").orEmpty(),
        personImageUrl = person?.optString("image_url")?.takeIf { it.isNotEmpty() },
        personUrl = person?.optString("url")?.takeIf { it.isNotEmpty() },
        personDescription = person?.optString("description")?.takeIf { it.isNotEmpty() },
        galleryId = gallery?.optString("id")?.takeIf { it.isNotEmpty() },
        galleryName = gallery?.optString("name").orEmpty(),
        galleryColor = gallery?.optString("color")?.takeIf { it.isNotEmpty() }
            ?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.GRAY,
    )
}
