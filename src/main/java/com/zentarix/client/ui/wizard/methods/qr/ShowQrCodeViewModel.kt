/*
 * Drives a camera-setup QR screen: refresh asks the camera service for an attachment token for
 * this camera model, renders a QR bitmap from the token id and the ssid and password arguments,
 * and publishes Loading, Error or Success through state. After a successful render the token goes
 * to the attachment tracker. Its Success and Failure updates, along with next-button clicks, reach
 * the screen as one-shot events.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.ext2.isActive
import com.zentarix.client.network.CameraService
import camera.attachment.AttachmentState
import camera.attachment.CameraAttachmentTracker
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.AttachmentToken
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShowQrCodeViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val attachmentTracker: CameraAttachmentTracker,
    private val modelInfo: CameraModelInfo
) : ViewModel(), KoinComponent {

    /**
     * One-shot events for the screen: NextClicked comes from the button, and CameraConnected and
     * Disconnected come from the attachment tracker.
     */
    sealed class ShowQrCodeState {
        object NextClicked : ShowQrCodeState()
        data class CameraConnected(val cameraId: String, val cameraName: String) : ShowQrCodeState()
        object Disconnected : ShowQrCodeState()
    }

    class ShowQrCodeViewModelFactory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val attachmentTracker: CameraAttachmentTracker,
        private val modelInfo: CameraModelInfo
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        /**
         * The key and modelClass are not consulted, so this always builds a ShowQrCodeViewModel
         * with the handle supplied here.
         */
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            @Suppress("UNCHECKED_CAST")
            return ShowQrCodeViewModel(handle, attachmentTracker, modelInfo) as T
        }
    }

    private val cameraService: CameraService by inject()
    /**
     * These navigation arguments come from the saved-state handle and supply the ssid and password
     * encoded in the QR code.
     */
    private val args = ShowQrCodeFragmentArgs.fromSavedState(savedStateHandle)

    /**
     * There is no replay and no buffer, so emit suspends until current subscribers take the value,
     * and an event emitted with no subscriber is lost.
     */
    private val mutableEvents: MutableSharedFlow<ShowQrCodeState> = MutableSharedFlow(0)
    val events: SharedFlow<ShowQrCodeState> = mutableEvents.asSharedFlow()

    private val mutableState: MutableStateFlow<QrUiState> = MutableStateFlow(QrUiState.LoadingState)
    val state: StateFlow<QrUiState> = mutableState.asStateFlow()

    init {
        // The QR load starts as soon as the view model is created.
        refresh()
        viewModelScope.launch {
            // Attachment updates are only observed while someone listens to the events
            mutableEvents.isActive.collectLatest { isActive ->
                if (!isActive) return@collectLatest
                // collectLatest cancels this inner collection whenever a new isActive value
                // arrives, so tracker updates stop when it turns false.
                attachmentTracker
                    .stateFlow
                    .collect { state ->
                        handleAttachmentState(state)
                    }
            }
        }
    }

    private suspend fun handleAttachmentState(state: AttachmentState) {
        // Attachment states other than Failure and Success produce no event.
        when (state) {
            is AttachmentState.Failure -> mutableEvents.emit(ShowQrCodeState.Disconnected)
            is AttachmentState.Success -> mutableEvents.emit(
                ShowQrCodeState.CameraConnected(
                    state.cameraId,
                    state.cameraName
                )
            )
            else -> Unit
        }
    }

    fun nextClicked() {
        viewModelScope.launch {
            mutableEvents.emit(ShowQrCodeState.NextClicked)
        }
    }

    /**
     * Each call first resets the state to loading, so a retry after an error shows progress again.
     */
    fun refresh() {
        viewModelScope.launch {
            mutableState.value = QrUiState.LoadingState
            val token: AttachmentToken
            val bitmap: Bitmap?
            try {
                token = cameraService.requestAttachmentToken(modelInfo.displayName)
                bitmap = cameraService.generateQrCode(token.id, args.ssid, args.password)
            } catch (e: NetworkError) {
                mutableState.value = QrUiState.ErrorState
                return@launch
            }
            // A null bitmap counts as an error, and tracking is not started.
            if (bitmap == null) {
                mutableState.value = QrUiState.ErrorState
                return@launch
            }
            mutableState.value = QrUiState.Success(bitmap)
            // Tracking begins only after the QR code is shown, so connection events can only
            // concern a token that has been displayed.
            attachmentTracker.startTracking(token)
        }
    }
}
