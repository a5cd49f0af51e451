/*
 * Builds a BannerStyle from a theme mode and a shape, defaulting to forced dark and the default
 * shape.
 */
package com.zentarix.feature.banner.ui

object BannerDefaults {
    fun bannerStyle(
        bannerThemeMode: BannerThemeMode = BannerThemeMode.FORCE_DARK,
        bannerShape: BannerShape = BannerShape.DEFAULT,
    ): BannerStyle {
        return BannerStyle(
            bannerThemeMode = bannerThemeMode,
            bannerShape = bannerShape
        )
    }
}
