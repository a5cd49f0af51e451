/*
 * Holds the user's access token, which is null when no token is held.
 */
package com.zentarix.client.common

import com.zentarix.sdk.network.data.v5.auth.AccessToken

data class AppUserCredentials(
    val accessToken: AccessToken?,
)
