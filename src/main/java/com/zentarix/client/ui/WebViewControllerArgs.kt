/*
 * Holds the navigation arguments for the web view screen: a url and a titleId string resource.
 * fromBundle reads both keys and throws IllegalArgumentException when either key is missing or url
 * is null.
 */
package com.zentarix.client.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class WebViewControllerArgs(
    val url: String,
    val titleId: Int
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewControllerArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = WebViewControllerArgs::class.java.classLoader
            val __url : String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                if (__url == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val __titleId : Int
            if (bundle.containsKey("titleId")) {
                // Any int present under the key is accepted, including 0.
                __titleId = bundle.getInt("titleId")
            } else {
                throw IllegalArgumentException("Required argument \"titleId\" is missing and does not have an android:defaultValue")
            }
            return WebViewControllerArgs(__url, __titleId)
        }
    }
}
