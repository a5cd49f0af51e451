/*
 * Creates a network SDK for this URI and appends its access token id, using an empty string when
 * the id is null.
 */
package com.zentarix.client.utility

import android.net.Uri
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.sdk.network.utils.UriUtils

fun Uri.appendAccessToken(): Uri {
    val sdk = createNetworkSdk(this)
    return with(UriUtils) { appendToken(sdk.accessTokenId.orEmpty()) }
}
