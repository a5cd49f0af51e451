package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A camera event (events?op=FIND): its type ("motion/started", ...), times, preview and clip.
 */
data class Event(
    @SerializedName("id")
    val id: String,
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("server_id")
    val serverId: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("time")
    val time: Date? = null,
    @SerializedName("start_time")
    val startTime: Date? = null,
    @SerializedName("end_time")
    val endTime: Date? = null,
    @SerializedName("seen")
    val isSeen: Boolean = false,
    @SerializedName("preview_url")
    val previewUrl: String? = null,
    @SerializedName("clip")
    val clip: EventClip? = null,
    /** A sensor event's reading (temperature, ...), as the server sends it. */
    @SerializedName("value")
    val value: Any? = null,
    @SerializedName("description")
    val description: String? = null,
)

/** The video clip of an event: "status" ("ready", "in_progress", "none") and its URL. */
data class EventClip(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("url")
    val url: String? = null,
)
