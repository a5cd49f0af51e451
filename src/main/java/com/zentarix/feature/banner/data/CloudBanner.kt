/*
 * Adapts a BannerModel to the Banner type, passing id, icon type and color through and choosing
 * each text by the current language. The action opens the localized button URL if there is one,
 * then dismisses; dismissal asks BannerManager to mark this id as read.
 */
package com.zentarix.feature.banner.data

import com.zentarix.feature.banner.ui.Dismissable
import androidx.compose.ui.text.intl.Locale

class CloudBanner(
    private val bannerManager: BannerManager,
    private val model: BannerModel,
) : Banner() {

    override val id: String
        get() = model.id
    override val iconType: BannerIconType?
        get() = model.iconType
    override val color: BannerColor
        get() = model.color
    override val message: String
        get() = getLocalizedString(model.text)
    override val actionLabel: String?
        get() = model.buttonText?.let { getLocalizedString(it) }

    override suspend fun performAction(dismissable: Dismissable) {
        // Without a button URL the action only dismisses.
        val url = model.buttonUrl?.let { getLocalizedString(it) }
        if (url != null) {
            openLink(url)
        }
        dismissable.dismiss()
    }

    override fun onDismissed() {
        bannerManager.markCloudBannerRead(id)
    }

    // Current language first, then the default language, then any available text.
    private fun getLocalizedString(localized: Map<String, String>): String {
        // Only the language code is matched, without region, so "fr" is looked up for any French
        // locale.
        val locale = Locale.current.language
        // With neither key present, the last value in map order is used; an empty map makes last()
        // throw NoSuchElementException.
        return localized[locale]
            ?: localized[DEFAULT_LANGUAGE]
            ?: localized.values.last()
    }

    companion object {
        private const val DEFAULT_LANGUAGE = "en"
    }
}
