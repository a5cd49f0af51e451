package com.zentarix.feature.banner.data

/** The colour of a banner's border and icon; NEUTRAL has none. */
enum class BannerColor {
    YELLOW,
    RED,
    GREEN,
    NEUTRAL,
}
