package com.zentarix.feature.banner.data

import n6.c_2

data class BannerModel(
    @c_2("id") val id: String,
    @c_2("text") val text: Map<String, String>,
    @c_2("button_text") val buttonText: Map<String, String>?,
    @c_2("button_url") val buttonUrl: Map<String, String>?,
    @c_2("color") private val _color: String,
    @c_2("icon") private val _icon: String?
) {

    val color: BannerColor
        get() = when (_color) {
            "yellow" -> BannerColor.YELLOW
            "red" -> BannerColor.RED
            "green" -> BannerColor.GREEN
            else -> BannerColor.NEUTRAL
        }

    val iconType: BannerIconType?
        get() = when (_icon) {
            "success" -> BannerIconType.SUCCESS
            "info" -> BannerIconType.INFO
            "warning" -> BannerIconType.WARNING
            else -> null
        }

}
