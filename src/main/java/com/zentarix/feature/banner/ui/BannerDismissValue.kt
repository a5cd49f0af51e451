package com.zentarix.feature.banner.ui

/** Where a banner rests while swiped: in place, or swiped away to the end or the start. */
enum class BannerDismissValue {
    Default,
    DismissedToEnd,
    DismissedToStart,
}
