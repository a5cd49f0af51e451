/*
 * Builds the navigation directions used by the help menu. Three actions carry no arguments and
 * reuse ActionOnlyNavDirections, while the web-view action packs a URL and a title string resource
 * into its argument bundle. The private constructor leaves the companion factories as the only
 * entry point, and callers receive only the NavDirections interface.
 */
package com.zentarix.client.ui.menu

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

class FaqDirections private constructor() {

    private class FaqWebViewAction(
        private val url: String,
        @StringRes private val titleId: Int
    ) : NavDirections {

        override val actionId: Int = R.id.actionToFaqWebView

        /**
         * A new Bundle is built on each read, and a receiving destination must read the same
         * "titleId" and "url" keys.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("titleId", this.titleId)
                result.putString("url", this.url)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FaqWebViewAction) return false
            if (url != other.url) return false
            if (titleId != other.titleId) return false
            return true
        }

        /**
         * Mixes both fields: a url hash of 2 and a titleId of 5 give 31*2+5 = 67.
         */
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + titleId
            return result
        }

        override fun toString(): String {
            return "ActionToFaqWebViewScreen(url=$url, titleId=$titleId)"
        }
    }

    companion object {

        fun toHelpIndex(): NavDirections = ActionOnlyNavDirections(R.id.actionToHelpIndex)

        fun toFaqWebView(
            url: String,
            @StringRes titleId: Int = R.string.support_weblink_help
        ): NavDirections = FaqWebViewAction(url, titleId)

        fun toFaqSearch(): NavDirections = ActionOnlyNavDirections(R.id.actionToFaqSearch)

        fun toFaqList(): NavDirections = ActionOnlyNavDirections(R.id.actionToFaqList)
    }
}
