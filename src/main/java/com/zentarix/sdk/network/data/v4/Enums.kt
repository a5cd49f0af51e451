@file:JvmName("Enums")

package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

enum class AttachmentMethodType {
    @SerializedName("qr") QR,
    @SerializedName("wired") WIRED,
    @SerializedName("wifi") WIFI,
    @SerializedName("cloud") CLOUD,
}

enum class CameraFormFactor {
    @SerializedName("indoor") INDOOR,
    @SerializedName("outdoor") OUTDOOR,
    @SerializedName("doorbell") DOORBELL,
}

enum class ConnectionScheme {
    @SerializedName("p2p") P2P,
    @SerializedName("rtsp") RTSP,
    @SerializedName("onvif") ONVIF,
    @SerializedName("embedded") EMBEDDED,
}

enum class LedColor {
    @SerializedName("red") RED,
    @SerializedName("green") GREEN,
    @SerializedName("blue") BLUE,
}
