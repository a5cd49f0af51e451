@file:JvmName("Enums")

package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/** How a camera model is attached: a QR code shown to the camera, or its serial number or MAC address typed or scanned. */
enum class AttachmentMethodType {
    @SerializedName(value = "qr_code", alternate = ["qr"]) QR_CODE,
    @SerializedName(value = "serial_number", alternate = ["wired"]) SERIAL_NUMBER,
    @SerializedName("mac_address") MAC_ADDRESS,
    @SerializedName("wifi") WIFI,
    @SerializedName("cloud") CLOUD,
}

enum class CameraFormFactor {
    @SerializedName("indoor") INDOOR,
    @SerializedName("outdoor") OUTDOOR,
    @SerializedName("doorbell") DOORBELL,
    @SerializedName("home") HOME,
}

enum class ConnectionScheme {
    @SerializedName("p2p") P2P,
    @SerializedName("rtsp") RTSP,
    @SerializedName("onvif") ONVIF,
    @SerializedName("embedded") EMBEDDED,
    @SerializedName("camera_to_cloud") CAMERA_TO_CLOUD,
    @SerializedName("server_to_cloud") SERVER_TO_CLOUD,
}

enum class LedColor {
    @SerializedName("red") RED,
    @SerializedName("green") GREEN,
    @SerializedName("blue") BLUE,
    @SerializedName("yellow") YELLOW,
    @SerializedName("orange") ORANGE;

    companion object {
        /** The colour by its wire name ("orange"), or null for a name this client doesn't know. */
        fun fromWireName(value: String): LedColor? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
