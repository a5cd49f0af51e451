/*
 * Fetches the current user through the service the provider returns, parses the raw JSON into a
 * UserSlice and publishes it on a shared flow. The user property reads the last replayed value, so
 * it is null until update has emitted once, which updateAndGet relies on.
 */
package com.zentarix.client.model.data

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import user.model.UserSlice

class UserRepository(private val api5ServiceProvider: () -> Api5Service) {
    /**
     * replay = 1 keeps the newest slice for late collectors and for the user getter.
     */
    private val _userUpdates = MutableSharedFlow<UserSlice>(replay = 1)
    val userUpdates: SharedFlow<UserSlice> = _userUpdates.asSharedFlow()

    val user: UserSlice?
        get() = _userUpdates.replayCache.lastOrNull()

    suspend fun updateAndGet(): UserSlice {
        update()
        return user ?: throw IllegalStateException("No user after update")
    }

    suspend fun deleteUser() {
        api5ServiceProvider().deleteUser(
            internal = true
        ).executeAsync()
    }

    suspend fun update() {
        withContext(Dispatchers.IO) {
            // The provider is called on each request rather than cached.
            val call = api5ServiceProvider().getRawUser(
                fields = USER_PROJECTION,
            )
            _userUpdates.emit(ZentarixNetworkSdk.defaultGson.fromJson(call.executeAsync(), UserSlice::class.java))
        }
    }

    companion object {
        private val USER_PROJECTION = mapOf<String, Any>(
            "id" to 1,
            "login" to 1,
            "dnd_until" to 1,
            "balance_info" to mapOf<String, Any>(
                "balance" to 1,
            ),
            "options" to 1
        )
    }
}
