/*
 * Chooses whether banners follow the system theme or always use dark.
 */
package com.zentarix.feature.banner.ui

enum class BannerThemeMode {
    FOLLOW_SYSTEM,
    FORCE_DARK
}
