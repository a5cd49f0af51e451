package com.zentarix.feature.banner.ui

import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType

/** What a banner on screen shows and what its button and links do. */
interface BannerData {
    val message: String
    val color: BannerColor
    val iconType: BannerIconType?
    val actionLabel: String?

    fun performAction()

    fun handleLink(link: String)

    fun dismiss()
}
