package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/** A mode that is on, off or left to the device/cloud (alerts, online state). */
enum class AutoValue {
    @SerializedName("off") OFF,
    @SerializedName("on") ON,
    @SerializedName("auto") AUTO,
}
