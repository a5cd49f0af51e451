package com.zentarix.feature.banner.data

/** The icon shown at the start of a banner. */
enum class BannerIconType {
    SUCCESS,
    INFO,
    WARNING,
}
