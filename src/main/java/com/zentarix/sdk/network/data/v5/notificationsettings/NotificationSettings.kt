package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

/**
 * The notification settings of a camera (notification_settings?op=FIND_ONE|FIND):
 * {"camera_id", "channels": {"push", "email"}, "event_types": {"motion", "sound", "status",
 * "doorbell_call"}, "restrictions": {"available_event_types": {...}, "available_channels": {...}},
 * "mute_until": epoch seconds (0 = not muted, -1 = muted until turned on)}.
 */
data class NotificationSettings(
    @SerializedName("camera_id")
    val cameraId: String? = null,
    @SerializedName("channels")
    val channels: ChannelSwitches = ChannelSwitches(),
    @SerializedName("event_types")
    val eventTypes: EventTypeSwitches = EventTypeSwitches(),
    @SerializedName("restrictions")
    val restrictions: NotificationRestrictions = NotificationRestrictions(),
    @SerializedName("mute_until")
    val muteUntil: Long = 0,
)

/** Which channels notify: a null switch is not sent (unchanged or unsupported). */
data class ChannelSwitches(
    @SerializedName("email") val email: Boolean? = null,
    @SerializedName("push") val push: Boolean? = null,
)

/** Which kinds of events notify. */
data class EventTypeSwitches(
    @SerializedName("sound") val sound: Boolean? = null,
    @SerializedName("motion") val motion: Boolean? = null,
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("doorbell_call") val doorbellCall: Boolean? = null,
)

/** What the camera supports: the switches that may be shown. */
data class NotificationRestrictions(
    @SerializedName("available_event_types") val availableEventTypes: EventTypeSwitches? = null,
    @SerializedName("available_channels") val availableChannels: ChannelSwitches? = null,
)

/**
 * Body of notification_settings?op=UPSERT: the camera and the switches to change.
 */
data class NotificationSettingsBody(
    @SerializedName("camera_id") val cameraId: String,
    @SerializedName("channels") val channels: ChannelSwitches? = null,
    @SerializedName("event_types") val eventTypes: EventTypeSwitches? = null,
    @SerializedName("mute_until") val muteUntil: Long? = null,
)
