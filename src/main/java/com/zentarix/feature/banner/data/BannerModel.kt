/*
 * Gson-mapped banner as the server sends it. Text, button text and button URL arrive as string
 * maps. Color and icon strings are turned into enums on every read.
 */
package com.zentarix.feature.banner.data

import com.google.gson.annotations.SerializedName

data class BannerModel(
    @SerializedName("id") val id: String,
    @SerializedName("text") val text: Map<String, String>,
    @SerializedName("button_text") val buttonText: Map<String, String>?,
    @SerializedName("button_url") val buttonUrl: Map<String, String>?,
    @SerializedName("color") private val _color: String,
    @SerializedName("icon") private val _icon: String?
) {

    /**
     * Any color string other than the three listed falls back to NEUTRAL.
     */
    val color: BannerColor
        get() = when (_color) {
            "yellow" -> BannerColor.YELLOW
            "red" -> BannerColor.RED
            "green" -> BannerColor.GREEN
            else -> BannerColor.NEUTRAL
        }

    /**
     * An unknown or missing icon name gives no icon instead of an error.
     */
    val iconType: BannerIconType?
        get() = when (_icon) {
            "success" -> BannerIconType.SUCCESS
            "info" -> BannerIconType.INFO
            "warning" -> BannerIconType.WARNING
            else -> null
        }

}
