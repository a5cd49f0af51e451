/*
 * Fetches and activates Firebase Remote Config values on a coroutine scope and publishes the
 * outcome as async state with progress, value and error, plus getters for two boolean flags. The
 * init block sets a one-hour minimum fetch interval and registers a default for the camera list
 * flag before any fetch can run. Either fetch method starts the same work, and a call made while
 * one is in progress is dropped. Getters read whatever values are currently active, so they return
 * defaults or earlier activated values until a fetch completes.
 */
package com.zentarix.client.firebaseremoteconfig

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.sdk.network.data.error.ExceptionError
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import app.ui.common.isInProgress
import logging.Logger

class RemoteConfigManager(
    dispatchersProvider: ScopeProvider,
    private val logger: Logger,
) {

    companion object {
        private const val CONFIG_CACHE_EXPIRATION_INTERVAL_SECONDS = 60 * 60L // 1 hour
        private const val CONFIG_KEY_ENABLE_HW_DECODING_BY_DEFAULT = "enable_hw_decoding_by_default"
        private const val CONFIG_KEY_FORCE_CAMERAS_LIST_OVER_GROUPS = "force_cameras_list_over_groups"
    }

    private val scope = dispatchersProvider.toScope()

    private val mutableState = MutableAsyncLiveData<Boolean>()

    val state: AsyncLiveData<Boolean> = mutableState

    /**
     * Resolved on every access rather than stored; Firebase.remoteConfig returns the default app's
     * instance.
     */
    private val remoteConfig: FirebaseRemoteConfig
        get() = Firebase.remoteConfig

    init {
        val remoteConfigSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = CONFIG_CACHE_EXPIRATION_INTERVAL_SECONDS
        }
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        val defaults = mapOf(
            CONFIG_KEY_FORCE_CAMERAS_LIST_OVER_GROUPS to false
        )
        remoteConfig.setDefaultsAsync(defaults)
    }

    /** The same, under the name the app-start interactor calls it by. */
    fun fetchAndActivate() = fetchAndActivateRemoteConfig()

    fun fetchAndActivateRemoteConfig() {
        scope.launch {
            // Progress is raised at the start of the coroutine, so a call arriving while a fetch
            // is awaiting is skipped rather than queued.
            if (mutableState.isInProgress()) {
                // is already started
                logger.debug("fetchAndActivateRemoteConfig skip, still in progress")
                return@launch
            }
            mutableState.progressMutable.value = true
            try {
                // Within an hour of a previous fetch this may serve cached values; await suspends
                // here and rethrows a task failure into the catch below.
                remoteConfig.fetchAndActivate().await()
                // The earlier error is cleared before the value is set, and progress is lowered
                // last so observers see a finished state with value true.
                mutableState.errorMutable.value = null
                mutableState.valueMutable.value = true
                mutableState.progressMutable.value = false
            } catch (e: Exception) {
                logger.error(e)
                mutableState.valueMutable.value = false
                mutableState.errorMutable.value = ExceptionError(e)
                mutableState.progressMutable.value = false
            }
        }
    }

    fun isHwDecodingByDefault(): Boolean {
        // asBoolean on a key with no active value gives false.
        return remoteConfig[CONFIG_KEY_ENABLE_HW_DECODING_BY_DEFAULT].asBoolean()
    }

    fun isForceCamerasListOverGroups(): Boolean {
        return remoteConfig[CONFIG_KEY_FORCE_CAMERAS_LIST_OVER_GROUPS].asBoolean()
    }

}
