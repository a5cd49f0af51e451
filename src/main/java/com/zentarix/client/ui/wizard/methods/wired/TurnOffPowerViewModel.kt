/*
 * Starts an attachment request for a wired camera as soon as the view model is created and
 * publishes the outcome as a state flow that begins at Initial. Button clicks are not handled
 * here; each is turned into a one-shot UiEvent on a shared flow for the screen to act on. A retry
 * resets the state to Initial and runs the same request again.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import attachments.AttachmentRepository
import camera.attachment.CameraAttachmentTracker
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.sdk.network.data.error.DeviceNotAllowedError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.DeviceIdType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TurnOffPowerViewModel(
    private val deviceId: String,
    private val connectionType: WiredCameraConnectionType,
    private val modelInfo: CameraModelInfo,
    private val attachmentRepository: AttachmentRepository,
    private val attachmentTracker: CameraAttachmentTracker,
) : ViewModel() {
    sealed class UiEvent {
        object NextClicked : UiEvent()
        object OpenShopClicked : UiEvent()
        object OpenInstructionsClicked : UiEvent()
        object StartFeedbackClicked : UiEvent()
        object RestartClicked : UiEvent()
    }

    /**
     * With no replay and no buffer, an event emitted while nothing is collecting is dropped rather
     * than queued.
     */
    private val events = MutableSharedFlow<UiEvent>()
    val eventsFlow = events.asSharedFlow()

    private val uiState = MutableStateFlow<DeviceDetectionState>(DeviceDetectionState.Initial)
    val uiStateFlow = uiState.asStateFlow()

    init {
        viewModelScope.launch { startAttachment() }
    }

    // Requests an attachment token for the device and reports the outcome through uiState
    private suspend fun startAttachment() {
        val attachmentToken = try {
            // The connection type tells the repository how to read deviceId, so a serial number
            // and a MAC address share the same String parameter.
            attachmentRepository.requestAttachment(modelInfo.displayName, deviceId, when (connectionType) {
                WiredCameraConnectionType.SerialNumber -> DeviceIdType.SERIAL_NUMBER
                WiredCameraConnectionType.MacAddress -> DeviceIdType.MAC
            })
        } catch (e: NetworkError) {
            // A DeviceNotAllowedError becomes SerialNotFound carrying the entered deviceId; any
            // other NetworkError becomes Cancelled. Exceptions that are not NetworkError are not
            // caught here.
            uiState.value = when (e) {
                is DeviceNotAllowedError -> DeviceDetectionState.Failure.SerialNotFound(deviceId)
                else -> DeviceDetectionState.Failure.Cancelled
            }
            // Returning early skips both tracking and the Success state, so a failed request
            // leaves the state at the failure value.
            return
        }
        // Tracking starts only once a token has been returned, and the state changes to Success
        // only after tracking has started.
        attachmentTracker.startTracking(attachmentToken)
        uiState.value = DeviceDetectionState.Success(modelInfo.formFactor)
    }

    fun onNextClicked() {
        viewModelScope.launch { events.emit(UiEvent.NextClicked) }
    }

    fun onOpenInstructionsClicked() {
        viewModelScope.launch { events.emit(UiEvent.OpenInstructionsClicked) }
    }

    fun onOpenShopClicked() {
        viewModelScope.launch { events.emit(UiEvent.OpenShopClicked) }
    }

    fun onRestartClicked() {
        viewModelScope.launch { events.emit(UiEvent.RestartClicked) }
    }

    fun onStartFeedbackClicked() {
        viewModelScope.launch { events.emit(UiEvent.StartFeedbackClicked) }
    }

    fun onRetryClicked() {
        viewModelScope.launch {
            // Resetting to Initial first lets the screen leave the failure state while the new
            // request is running.
            uiState.value = DeviceDetectionState.Initial
            startAttachment()
        }
    }

    /**
     * The tracker and repository parameters are declared in the opposite order from the view
     * model's constructor, and create swaps them back.
     */
    class ViewModelFactory(
        private val deviceId: String,
        private val connectionType: WiredCameraConnectionType,
        private val modelInfo: CameraModelInfo,
        private val attachmentTracker: CameraAttachmentTracker,
        private val attachmentRepository: AttachmentRepository,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this cast is unchecked and always returns this view model.
            return TurnOffPowerViewModel(deviceId, connectionType, modelInfo, attachmentRepository, attachmentTracker) as T
        }
    }
}
