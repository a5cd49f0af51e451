/*
 * Reports whether the pilot banner should be shown and records its dismissal in the user data
 * cache. Each dismissal fires a trigger that re-evaluates the flag.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.model.cache.userdata.UserDataCache
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PilotBannerUseCase(
    private val userDataCache: UserDataCache,
) {
    /**
     * A replay of 1 with DROP_OLDEST lets tryEmit always succeed without suspending, and new
     * collectors receive the latest trigger.
     */
    private val isPilotMessageShownUpdateTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        isPilotMessageShownUpdateTrigger.tryEmit(Unit)
    }

    // The banner is currently never displayed
    val needToDisplayBanner: Flow<Boolean> = isPilotMessageShownUpdateTrigger.map {
        false
    }.distinctUntilChanged()

    fun onBannerDismiss() {
        userDataCache.setPilotMessageShown(true)
        isPilotMessageShownUpdateTrigger.tryEmit(Unit)
    }
}
