/*
 * Holds the current software version and any available update text, which Gson fills from the JSON
 * keys shown.
 */
package com.zentarix.client.ui

import com.google.gson.annotations.SerializedName

data class VersionInfo(
    @SerializedName("software_version")
    val current: String,
    @SerializedName("available_updates")
    val available: String?
) {
    override fun toString(): String {
        return "VersionInfo(current=$current, available=$available)"
    }
}
