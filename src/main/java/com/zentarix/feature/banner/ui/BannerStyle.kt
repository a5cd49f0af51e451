/*
 * Pairs a theme mode with a shape; equality compares both values.
 */
package com.zentarix.feature.banner.ui

data class BannerStyle(
    val bannerThemeMode: BannerThemeMode,
    val bannerShape: BannerShape
)
