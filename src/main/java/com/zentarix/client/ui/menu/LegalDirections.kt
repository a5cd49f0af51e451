/*
 * Builds the directions for the legal menu's two web-view destinations, privacy and terms. Both
 * private action classes hold a URL and a title string resource and put them in a fresh Bundle
 * under "titleId" and "url". Both compare by those two fields and differ only in action id and
 * toString text. Callers get them only as NavDirections through companion factories, and each
 * factory has its own default title.
 */
package com.zentarix.client.ui.menu

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.navigation.NavDirections
import com.zentarix.client.R

class LegalDirections private constructor() {

    private class PrivacyWebViewAction(
        private val url: String,
        @StringRes private val titleId: Int
    ) : NavDirections {

        override val actionId: Int = R.id.actionToPrivacyWebView

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("titleId", this.titleId)
                result.putString("url", this.url)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The type check rejects the terms action, so a privacy and a terms action with the
            // same URL and title never compare equal.
            if (other !is PrivacyWebViewAction) return false
            if (url != other.url) return false
            if (titleId != other.titleId) return false
            return true
        }

        /**
         * This is the same mix as in the terms action, url hash times 31 plus titleId: hashes of
         * 10 and 3 give 313, and equal actions share a hash.
         */
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + titleId
            return result
        }

        override fun toString(): String {
            return "ActionToPrivacyWebViewScreen(url=$url, titleId=$titleId)"
        }
    }

    private class TermsWebViewAction(
        private val url: String,
        @StringRes private val titleId: Int
    ) : NavDirections {

        override val actionId: Int = R.id.actionToTermsWebView

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("titleId", this.titleId)
                result.putString("url", this.url)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TermsWebViewAction) return false
            if (url != other.url) return false
            if (titleId != other.titleId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + titleId
            return result
        }

        override fun toString(): String {
            return "ActionToTermsWebViewScreen(url=$url, titleId=$titleId)"
        }
    }

    companion object {

        /**
         * A titleId supplied by the caller replaces the default, and the URL is passed through
         * unchanged.
         */
        fun toPrivacyWebView(
            url: String,
            @StringRes titleId: Int = R.string.support_weblink_privacy
        ): NavDirections = PrivacyWebViewAction(url, titleId)

        fun toTermsWebView(
            url: String,
            @StringRes titleId: Int = R.string.support_weblink_terms
        ): NavDirections = TermsWebViewAction(url, titleId)
    }
}
