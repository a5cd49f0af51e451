/*
 * Names the rights that can appear in a camera's "permissions" list. Gson reads each right by its
 * serialized name, and value holds the same text so code can match plain strings against it.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/** A right on a shared camera. */
enum class CameraPermissionTypes(val value: String) {
    @SerializedName("live") LIVE("live"),
    @SerializedName("archive") ARCHIVE("archive"),
    @SerializedName("events") EVENTS("events"),
    @SerializedName("ptz") PTZ("ptz"),
    @SerializedName("admin") ADMIN("admin");

    companion object {
        /**
         * Returns null for null or unknown text, because no entry's value equals it; "share" gives
         * null.
         */
        @JvmStatic
        fun fromValue(value: String?): CameraPermissionTypes? = entries.firstOrNull { it.value == value }
    }
}
