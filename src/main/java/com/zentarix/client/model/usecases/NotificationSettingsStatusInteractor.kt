/*
 * Exposes per-camera notification settings, keyed by camera id, from the repository's shared flow,
 * and keeps them fresh by asking the repository to reload. A polling loop runs on a replaceable
 * job, so setPeriodicUpdateEnabled can stop it by cancelling that job and restart it with a new
 * one. One-off refreshes run in the long-lived scope instead. Reads never fetch: they see whatever
 * the flow last held.
 */
package com.zentarix.client.model.usecases

import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import extensions.valueOrNull
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.api.NotificationSettingsRepository
import com.zentarix.client.domain.settings.NotificationSettingsInteractor

class NotificationSettingsStatusInteractor(private val repository: NotificationSettingsRepository) : NotificationSettingsInteractor {
    companion object {
        const val UPDATE_PERIOD_MILLIS = 5000L
    }

    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Replaced in startUpdates once cancelled, since a cancelled job cannot host new coroutines.
     */
    private var coroutineContext: CompletableJob = Job()
    val notificationSettings: SharedFlow<Map<String, NotificationSettings>>

    init {
        notificationSettings = repository.muteNotificationSettings
    }

    fun getNotificationsStatus(cameraId: String): NotificationSettings? {
        // Returns null when valueOrNull yields no map or the camera id is missing from it.
        return notificationSettings.valueOrNull()?.get(cameraId)
    }

    fun getNotificationStatuses(): Collection<NotificationSettings> {
        return notificationSettings.valueOrNull()?.values ?: emptyList()
    }

    override fun getNotificationsStatusUpdates(cameraId: String): Flow<NotificationSettings?> {
        // Emits null while the camera is absent and skips repeats, so collectors see only changes
        // to this camera's entry.
        return notificationSettings.map { it[cameraId] }.distinctUntilChanged()
    }


    fun startUpdates() {
        if (!coroutineContext.isActive) {
            coroutineContext = Job()
        }
        // Launched on the replaceable job rather than the scope's own, so stopUpdates ends this
        // loop alone.
        coroutineScope.launch(coroutineContext) {
            while (true) {
                if (!isActive) return@launch
                try {
                    repository.updateMuteNotificationSettings()
                } catch (ex: Exception) {
                    // failed updates are retried on the next period
                }
                // delay throws on cancellation, so stopping during the wait also ends the loop.
                delay(UPDATE_PERIOD_MILLIS)
            }
        }
    }

    suspend fun requestUpdate(cameraId: String): NotificationSettings {
        return repository.updateAndGetNotificationSettings(cameraId)
    }

    fun stopUpdates() {
        coroutineContext.cancel()
    }

    override fun requestUpdate() {
        // Runs in the scope itself, so stopUpdates does not cancel a refresh already started.
        coroutineScope.launch {
            try {
                repository.updateMuteNotificationSettings()
            } catch (ex: Exception) {
                // a failed update is retried by the periodic one
            }
        }
    }

    override fun setPeriodicUpdateEnabled(isEnabled: Boolean) = if (isEnabled) startUpdates() else stopUpdates()

    override fun getCameraNotificationSettingsOrNull(cameraId: String): NotificationSettings? =
        getNotificationsStatus(cameraId)

    suspend fun updateAndGetNotificationSettings(): List<NotificationSettings> {
        return repository.updateAndGetNotificationSettings()
    }
}
