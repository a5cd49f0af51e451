/*
 * Drives the archive recording settings screen for one camera. Screen state is rebuilt from the
 * camera's recording state flow, the first login data result and the camera's service info, and it
 * is rebuilt again on each flow emission while auto-update polls every 10 seconds. The user picks
 * a mode, then either cancels it or applies it. Applying sends the mode on the IO dispatcher and
 * rebuilds the state, signalling through one-shot LiveData that the UI resets afterwards. The
 * manage-plan data stays set until it is closed.
 */
package com.zentarix.client.ui.archiverecording

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope

import app.api.LoginDataRepository
import app.archive.AutoUpdateController
import app.archive.CameraArchiveRecording
import archive.ArchiveRecordingMode
import archive.ArchiveRecordingState as CameraArchiveRecordingState
import app.ui.common.awaitFirstResult
import version.AppVersionHolder
import app.weblinks.WebLinkBuilder

import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CameraServices

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named

import java.util.concurrent.TimeUnit

class ArchiveRecordingViewModel(private val cameraId: String) : ViewModel(), KoinComponent {

    companion object {
        /**
         * Maps each mode to its display position, OFF to 0 up to ON_SCHEDULE to 4, for sorting the
         * screen items.
         */
        private val MODE_ORDER = listOf(
            ArchiveRecordingMode.OFF,
            ArchiveRecordingMode.DETECTION,
            ArchiveRecordingMode.CONTINUOUS,
            ArchiveRecordingMode.SYNC_LOCAL,
            ArchiveRecordingMode.ON_SCHEDULE,
        ).withIndex().associate { it.value to it.index }
    }

    private val cameraArchiveRecording: CameraArchiveRecording by inject()
    private val cameraRepository: CameraRepository by inject()
    private val loginDataRepository: LoginDataRepository by inject()
    /**
     * Unlike the lazy `by inject()` fields, this is resolved as soon as the view model is built.
     */
    private val appVersion: String = get<AppVersionHolder<String>>(named("AppVersionHolder")).value
    private val autoUpdateController: AutoUpdateController by inject()

    private val _screenState: MutableLiveData<ArchiveRecordingState> = MutableLiveData()
    val screenState: LiveData<ArchiveRecordingState> = _screenState

    /**
     * Property initializers and init run in declaration order, so this flow must be declared above
     * init, which collects it.
     */
    private val recordingState = cameraArchiveRecording.getCameraArchiveRecordingStateAsStateFlow(
        cameraId, viewModelScope
    )

    // Manage plan

    private val _managePlan = MutableLiveData<ManagePlanData?>()
    val managePlan: LiveData<ManagePlanData?> = _managePlan

    // Apply state

    private val _applyStarted = MutableLiveData<Unit>()
    /**
     * Because of distinctUntilChanged, a second Unit in a row is not delivered, so the value must
     * be reset to null between signals.
     */
    val applyStarted: LiveData<Unit> = _applyStarted.distinctUntilChanged()

    private val _applyCompleted = MutableLiveData<Unit>()
    val applyCompleted: LiveData<Unit> = _applyCompleted.distinctUntilChanged()

    /**
     * Holds the running apply so that a new apply or cancelApply can cancel it.
     */
    private var applyJob: Job? = null

    init {
        loadScreenDataInitially()
        // 10 seconds is passed as 10000 ms; onCleared disables this again.
        autoUpdateController.setAutoUpdateEnabled(cameraId, TimeUnit.SECONDS.toMillis(10))
        viewModelScope.launch {
            // Each emission rebuilds the whole state from recordingState.value, which also drops
            // any pending selection back to the current mode.
            recordingState.collect { archiveRecordingState ->
                try {
                    _screenState.value = calculateNewScreenState()
                } catch (error: NetworkError) {
                    // A NetworkError during a rebuild keeps the current screen state.
                }
            }
        }
    }

    /**
     * Waits for the first login data, then returns ServiceNotAvailable unless the recording state
     * is Loaded, and DisplaySettings otherwise.
     */
    private suspend fun calculateNewScreenState(): ArchiveRecordingState {
        val loginData = loginDataRepository.afterLoginDataLiveData.awaitFirstResult()

        return withContext(Dispatchers.Default) {
            // Accounts on a fixed billing tariff get isManageAvailable false.
            val isManageAvailable = !loginData.isRestricted()

            val loaded = (recordingState.value as? CameraArchiveRecordingState.Loaded)
                ?: return@withContext ArchiveRecordingState.ServiceNotAvailable(isManageAvailable)

            val currentMode = loaded.info.mode

            val items =
                cameraArchiveRecording.getAvailableCameraArchiveRecordingInfo(cameraId)
                    .map { info ->
                        ArchiveRecordingItem(
                            mode = info.mode,
                            isAvailable = loaded.isEnabled && info.isAvailable,
                            configurationState = if (info.mode == ArchiveRecordingMode.ON_SCHEDULE) {
                                // Only ON_SCHEDULE offers configuration. It is available only
                                // when it is the camera's current mode.
                                ConfigurationState.Supported(isAvailable = currentMode == info.mode)
                            } else {
                                ConfigurationState.Unsupported
                            }
                        )
                    }.sortedBy { item ->
                        MODE_ORDER[item.mode] ?: Int.MAX_VALUE
                    }

            val serviceInfo = cameraRepository.getCamera(cameraId)
            val archiveLimitDays = CameraServices.getArchiveLimitDays(serviceInfo)
            // A null limit gives 0, and 7.9 days is truncated to 7.
            val storePeriodDays = (archiveLimitDays ?: 0.0).toInt()

            // The selection starts at the current mode, so no change is pending yet.
            ArchiveRecordingState.DisplaySettings(
                items = items,
                selectedMode = currentMode,
                isModeChangeAvailable = false,
                storePeriodDays = storePeriodDays,
                isManageAvailable = isManageAvailable
            )
        }
    }

    private fun loadScreenDataInitially() {
        // Shows Ready while there is no state yet or no cached camera, and Empty otherwise, until
        // the async build below finishes.
        _screenState.value = if (_screenState.value == null
            || cameraRepository.getCameraValue(cameraId) == null
        ) {
            ArchiveRecordingState.Ready
        } else {
            ArchiveRecordingState.Empty
        }

        viewModelScope.launch {
            try {
                _screenState.value = calculateNewScreenState()
            } catch (error: NetworkError) {
                // A failed first build leaves the screen in Loading.
                _screenState.value = ArchiveRecordingState.Loading
            }
        }
    }

    // Mode selection

    fun selectMode(mode: ArchiveRecordingMode) {
        val displaySettings =
            _screenState.value as? ArchiveRecordingState.DisplaySettings ?: return
        // Selecting does nothing unless settings are shown and the recording state is Loaded.
        val loaded = recordingState.value as? CameraArchiveRecordingState.Loaded ?: return

        val item = displaySettings.items.firstOrNull { it.mode == mode }
        // With DETECTION current, picking an available CONTINUOUS gives true, while picking
        // DETECTION again or an unavailable or unlisted mode gives false.
        val isModeChangeAvailable = mode != loaded.info.mode && item != null && item.isAvailable
        _screenState.value = displaySettings.copy(
            selectedMode = mode,
            isModeChangeAvailable = isModeChangeAvailable
        )
    }

    fun cancelModeChange() {
        val displaySettings =
            _screenState.value as? ArchiveRecordingState.DisplaySettings ?: return
        val loaded = recordingState.value as? CameraArchiveRecordingState.Loaded ?: return
        // Restores the camera's current mode and clears the pending change.
        _screenState.value = displaySettings.copy(
            selectedMode = loaded.info.mode,
            isModeChangeAvailable = false
        )
    }

    // Manage plan

    fun openManagePlan() {
        _managePlan.value = ManagePlanData(
            cameraId = cameraId,
            forceNoPrompt = _screenState.value is ArchiveRecordingState.DisplaySettings,
            appVersion = appVersion,
            sourceEvent = WebLinkBuilder.AnalyticsEvent.CameraCloudRecordingManage
        )
    }

    fun closeManagePlan() {
        _managePlan.value = null
    }

    // Apply & cancel

    fun applyArchiveRecordingMode(onComplete: () -> Unit = {}) {
        val displaySettings =
            (_screenState.value as? ArchiveRecordingState.DisplaySettings) ?: return
        // Cancelling first keeps only the latest apply running.
        applyJob?.cancel()
        applyJob = viewModelScope.launch {
            try {
                _applyStarted.value = Unit
                try {
                    withContext(Dispatchers.IO) {
                        cameraArchiveRecording.setCameraArchiveRecordingMode(
                            cameraId,
                            displaySettings.selectedMode
                        )
                    }
                    _screenState.value = calculateNewScreenState()
                } finally {
                    // The finally block also runs on cancellation or error, so the started signal
                    // never stays set.
                    _applyStarted.value = null
                }
            } catch (error: NetworkError) {
                // A NetworkError from either the set or the rebuild signals completion here and
                // skips onComplete.
                _applyCompleted.value = Unit
                return@launch
            }
            // Reached only after the mode was set and the state was rebuilt.
            onComplete.invoke()
        }
    }

    fun cancelApply() {
        // Cancelling triggers the finally block in the apply job, which clears applyStarted.
        applyJob?.cancel()
        applyJob = null
    }

    fun resetApplyStarted() {
        _applyStarted.value = null
    }

    fun resetApplyCompleted() {
        _applyCompleted.value = null
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the enable call in init.
        autoUpdateController.setAutoUpdateDisabled(cameraId)
    }
}

// An account on a fixed billing tariff cannot change its plan from the app.
private fun login.LoginData.isRestricted(): Boolean = fixedBillingTariffEnabled
