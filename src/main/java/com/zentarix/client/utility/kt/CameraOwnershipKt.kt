/*
 * Compares a camera's owner string with a user id, ignoring case; the id defaults to the current
 * access token's owner id.
 */
package com.zentarix.client.utility.kt

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.v5.Camera

fun Camera.isOwnedBy(userId: Long? = createZentarixNetworkSdk().accessToken?.ownerId): Boolean {
    return owner.equals(userId?.toString(), ignoreCase = true)
}

fun Camera.isOwnedByCurrentUser(): Boolean {
    return isOwnedBy()
}
