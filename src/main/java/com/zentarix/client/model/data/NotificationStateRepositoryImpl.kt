/*
 * Turns the app user LiveData into a StateFlow of notification state, started eagerly in the given
 * scope. A missing user or user wrapper counts as turned on.
 */
package com.zentarix.client.model.data

import androidx.lifecycle.asFlow
import app.api.NotificationStateSource
import app.api.UserRepository
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v5.user.NotificationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class NotificationStateRepositoryImpl(
    appUserRepository: UserRepository,
    coroutineScope: CoroutineScope,
) : NotificationStateSource {
    override val notificationState: StateFlow<NotificationState>

    init {
        val userFlow = appUserRepository.appUserLiveData.liveData

        // Read synchronously so the StateFlow starts with the current user's state. Until a user
        // is loaded nothing is muted.
        val initialState = userFlow.value?.user?.toNotificationState() ?: NotificationState.TurnedOn

        // SharingStarted.Eagerly keeps the LiveData observed for as long as the scope lives, even
        // with no collectors.
        notificationState = userFlow.asFlow()
            .map {
                it?.user?.toNotificationState() ?: NotificationState.TurnedOn
            }
            .stateIn(coroutineScope, SharingStarted.Eagerly, initialState)
    }

    /**
     * The order of the checks matters: with DND off the state is on whatever the temporary flag
     * says, and a temporary mute carries the muted-until time taken from temporaryMutedUntil.
     */
    private fun User.toNotificationState() = when {
        isDndEnabled().not() -> NotificationState.TurnedOn
        isTemporaryMuted().not() -> NotificationState.TurnedOff.Permanently
        else -> NotificationState.TurnedOff.Temporarily(
            this.temporaryMutedUntil.time
        )
    }
}
