/*
 * Gives fixed banner content whose action, link and dismiss calls all do nothing, so nothing is
 * ever dismissed or triggered.
 */
package com.zentarix.feature.banner.ui

import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType

internal data class PreviewBannerData(
    override val message: String,
    override val color: BannerColor,
    override val iconType: BannerIconType?,
    override val actionLabel: String?,
) : BannerData {

    override fun performAction() {}
    override fun handleLink(link: String) {}
    override fun dismiss() {}
}
