package userdata

import com.zentarix.client.model.cache.userdata.UserDataCache

/**
 * Tells whether the cache holds a signed-in user's data: [check] is true when an access token is
 * stored. The login is not looked at, so it may still be null when the check passes.
 */
class UserDataEmptyCheck(private val userDataCache: UserDataCache) {

    fun check(): Boolean = userDataCache.credentials?.accessToken != null
}
