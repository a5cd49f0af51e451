/*
 * Lists the abilities a PTZ camera can report. Gson maps each wire name to its entry, so
 * "relative_zoom" becomes RELATIVE_ZOOM.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/** What a PTZ camera can do. */
enum class PtzFeature {
    @SerializedName("pan") PAN,
    @SerializedName("tilt") TILT,
    @SerializedName("relative_zoom") RELATIVE_ZOOM,
    @SerializedName("center") CENTER,
    @SerializedName("home") HOME,
}
