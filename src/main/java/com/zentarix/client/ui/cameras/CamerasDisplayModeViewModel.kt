/*
 * Exposes the cameras screen's display-mode state as one flow built from three sources: the app
 * user's live data mapped to the modes that user may pick, the selected mode seeded from the user
 * data cache, and a flag the UI sets through setSelectionAvailable. selectDisplayMode writes to
 * both the flow and the cache, so a later instance starts from the last choice. combine emits once
 * each source has a value, and distinctUntilChanged drops repeated states.
 */
package com.zentarix.client.ui.cameras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v4.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.api.UserRepository

class CamerasDisplayModeViewModel : ViewModel(), KoinComponent {

    private val appUser: UserRepository by inject()

    private val userDataCache: UserDataCache by inject()

    private val appUserFlow = appUser.appUserLiveData.liveData().asFlow()

    /**
     * Lists are compared by equality, so user updates that keep the same billing tier emit nothing
     * new.
     */
    private val availableModes = appUserFlow
        .map { it?.user.buildAvailableModes() }
        .distinctUntilChanged()

    private val selectedMode = MutableStateFlow(userDataCache.camerasDisplayMode)

    private val isSelectionAvailable = MutableStateFlow(false)

    val displayModeState = combine(
        availableModes,
        selectedMode,
        isSelectionAvailable,
        ::DisplayModeState
    ).distinctUntilChanged()

    fun selectDisplayMode(mode: CamerasDisplayMode) {
        selectedMode.value = mode
        userDataCache.camerasDisplayMode = mode
    }

    fun setSelectionAvailable(isAvailable: Boolean) {
        isSelectionAvailable.value = isAvailable
    }

    // Groups are offered when the user is unknown or on billing version 5 and later
    private fun User?.buildAvailableModes() = mutableListOf<CamerasDisplayMode>().apply {
        add(CamerasDisplayMode.CAMERAS)

        // For example, billingVersion 4 gives only CAMERAS, while version 5 or a null user gives
        // CAMERAS then GROUPS.
        if (this@buildAvailableModes == null || this@buildAvailableModes.billingVersion >= 5) {
            add(CamerasDisplayMode.GROUPS)
        }
    }

    data class DisplayModeState(
        val availableDisplayModes: List<CamerasDisplayMode>,
        val selectedDisplayMode: CamerasDisplayMode,
        val isSelectionAvailable: Boolean
    )
}
