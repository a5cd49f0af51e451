/*
 * Adds a token to an Android Uri as an access_token query parameter.
 */
package com.zentarix.sdk.network.utils

import android.net.Uri

object UriUtils {
    @JvmStatic
    fun Uri.appendToken(token: String): Uri {
        return buildUpon()
            .appendQueryParameter("access_token", token)
            .build()
    }
}
