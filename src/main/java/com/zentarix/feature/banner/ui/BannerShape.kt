/*
 * Lists the banner shapes: plain default or rounded corners.
 */
package com.zentarix.feature.banner.ui

enum class BannerShape {
    DEFAULT,
    ROUNDED_CORNERS
}
