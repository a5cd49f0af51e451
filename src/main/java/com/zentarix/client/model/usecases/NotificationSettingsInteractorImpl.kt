/*
 * Serves per-camera notification settings from a repository, falling back to a copy of the global
 * default settings for cameras that have none of their own. A coroutine started at construction
 * polls every updateDelayMillis (30 seconds by default), but it only requests updates while the
 * periodic switch is on and the app is in the foreground; otherwise it logs. The getter returns
 * repository live data directly when it already holds a value, and otherwise returns a cached
 * merged live data fed by both camera and global settings.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.domain.AppLifecycleRepository
import com.zentarix.client.domain.AppState
import com.zentarix.client.domain.DispatchersProvider
import com.zentarix.client.domain.interactors.NotificationSettingsInteractor
import com.zentarix.client.domain.repositories.NotificationSettingsRepository
import com.zentarix.client.domain.livedata.EventsLoadingHelper
import com.zentarix.client.domain.livedata.MergedLiveData
import com.zentarix.client.domain.livedata.SettingsLiveData
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class NotificationSettingsInteractorImpl(
    dispatchersProvider: DispatchersProvider,
    private val notificationSettingsRepository: NotificationSettingsRepository,
    appLifeCycleRepository: AppLifecycleRepository,
    logger: AnalyticsTracker,
    updateDelayMillis: Long = TimeUnit.SECONDS.toMillis(30)
) : NotificationSettingsInteractor {

    private val mainScope = CoroutineScope(SupervisorJob() + dispatchersProvider.dispatcher)
    /**
     * Keyed by camera id so repeated calls reuse one merged object instead of adding sources
     * again; this class never removes entries.
     */
    private val combinedData = HashMap<String, MergedLiveData<NotificationSettings>>()

    /**
     * Returns null when global settings have not loaded or have no default.
     */
    private fun getDefaultNotificationSettings(camId: String): NotificationSettings? {
        return notificationSettingsRepository.notificationSettingsLiveData.asLiveData().value
            ?.default?.copy(camId = camId)
    }

    /**
     * Starts false, so until setPeriodicUpdateEnabled(true) is called the loop only logs. It is
     * atomic because the loop reads it while callers write it.
     */
    private val periodicUpdateSwitch: AtomicBoolean = AtomicBoolean(false)

    init {
        mainScope.launch {
            // The first check waits a full interval, and the loop has no exit condition, so it
            // ends only if mainScope is cancelled.
            delay(updateDelayMillis)
            while (true) {
                when {
                    !periodicUpdateSwitch.get() -> logger.log("settings update disabled")
                    // Any state other than IN_FOREGROUND, null included, skips the request.
                    appLifeCycleRepository.appStateLiveData.value != AppState.IN_FOREGROUND ->
                        logger.log("settings delayed, app is not in foreground")
                    else -> notificationSettingsRepository.requestUpdate()
                }
                delay(updateDelayMillis)
            }
        }
    }

    override fun getCameraNotificationSettingsOrDefault(camId: String):
            SettingsLiveData<NotificationSettings> {
        val cameraSettingsEvent = notificationSettingsRepository
            .getCameraNotificationSettingsLiveData(camId)
        // Decided once per call. If camera settings already exist, the raw repository data is
        // returned and will not fall back to defaults later.
        return if (cameraSettingsEvent.asLiveData().value == null) {
            combinedData.getOrPut(camId) {
                MergedLiveData<NotificationSettings>().apply {
                    addSource(cameraSettingsEvent) { newData ->
                        mutableLiveData.value = newData ?: getDefaultNotificationSettings(camId)
                    }

                    // When global settings change, the camera value is read again, so a default
                    // that arrives late still reaches cameras without their own settings.
                    addSource(notificationSettingsRepository.notificationSettingsLiveData) {
                        mutableLiveData.value = notificationSettingsRepository
                            .getCameraNotificationSettingsLiveData(camId).asLiveData().value
                            ?: getDefaultNotificationSettings(camId)
                    }
                }
            }
        } else {
            cameraSettingsEvent
        }
    }

    override fun requestUpdate(camId: String) {
        notificationSettingsRepository.requestUpdate(camId)
    }

    override fun setPeriodicUpdateEnabled(isEnabled: Boolean) {
        periodicUpdateSwitch.set(isEnabled)
        // Forces an immediate load when global settings are not yet loaded, even when disabling,
        // rather than waiting for the first poll.
        if (!EventsLoadingHelper.isLoaded(notificationSettingsRepository.notificationSettingsLiveData)) {
            notificationSettingsRepository.requestUpdate()
        }
    }

    override fun requestUpdate() {
        notificationSettingsRepository.requestUpdate()
    }
}
