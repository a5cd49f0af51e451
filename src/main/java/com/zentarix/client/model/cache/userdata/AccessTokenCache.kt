/*
 * Keeps the current AccessToken as JSON under a single key, converting with the token's own
 * fromJson/toJson.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.sdk.network.data.v5.auth.AccessToken

class AccessTokenCache(context: Context) : CacheBase(context, "PREFSES") {

    companion object {
        private const val ACCESS_TOKEN_KEY = "ACCESS_TOKEN"
    }

    fun get(): AccessToken? {
        val savedAccessTokenJson = preferences.getString(ACCESS_TOKEN_KEY, null)
        return savedAccessTokenJson?.let { accessJson ->
            AccessToken.fromJson(accessJson)
        }
    }

    internal fun set(accessToken: AccessToken?) {
        preferences.edit().run {
            // A null token puts a null string, which SharedPreferences treats as removing the key,
            // so get() then returns null.
            putString(ACCESS_TOKEN_KEY, accessToken?.toJson())
            commit()
        }
    }
}
