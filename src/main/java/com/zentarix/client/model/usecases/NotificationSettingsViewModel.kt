/*
 * Gives the UI a per-camera notification settings state that starts as Loading and then follows
 * this camera's entry in the repository's settings map as Updated. Refresh requests set the state
 * back to Loading and launch a retry loop against the repository. New settings reach the UI only
 * through the collector started in init, never from the loop itself.
 */
package com.zentarix.client.model.usecases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import app.api.NotificationSettingsRepository

class NotificationSettingsViewModel(
    private val cameraId: String,
    private val repository: NotificationSettingsRepository,
    private val logger: Logger
) : ViewModel() {
    sealed interface NotificationUiState {
        object Loading : NotificationUiState
        data class Error(
            val message: String,
        ) : NotificationUiState

        data class Updated(
            val settings: NotificationSettings
        ) : NotificationUiState
    }

    private val _notificationUiState = MutableStateFlow<NotificationUiState>(NotificationUiState.Loading)

    val notificationUiState: StateFlow<NotificationUiState> = _notificationUiState.asStateFlow()

    /**
     * The collector runs in viewModelScope until the view model is cleared; a map without cameraId
     * maps to null and is dropped, so the state keeps its last value.
     */
    init {
        repository.notificationSettings
            .map { it[cameraId] }
            .filterNotNull()
            .onEach { _notificationUiState.emit(NotificationUiState.Updated(it)) }
            .launchIn(viewModelScope)
    }

    fun requestNotificationUiStateUpdate() {
        // Loading is set synchronously, and the collector replaces it once the repository emits a
        // map that holds this camera.
        _notificationUiState.value = NotificationUiState.Loading
        requestUpdate()
    }

    /**
     * Each call launches its own loop, so repeated calls run concurrently.
     */
    fun requestUpdate() {
        viewModelScope.launch {
            // Retry every second until the update succeeds or the scope is cancelled
            while (isActive) {
                try {
                    repository.updateFullNotificationSettings(cameraId = cameraId)
                    break
                } catch (e: NetworkError) {
                    logger.error("Failed to update notification settings for camera $cameraId, reason: ${e.message}")
                    // The delay is cancellable, so clearing the view model stops the loop even
                    // while it waits.
                    delay(1000)
                }
            }
        }
    }

    class Factory(
        private val cameraId: String,
        private val repository: NotificationSettingsRepository,
        private val logger: Logger
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, so the cast holds only when NotificationSettingsViewModel is what
         * was requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return NotificationSettingsViewModel(cameraId, repository, logger = logger) as T
        }
    }

}
