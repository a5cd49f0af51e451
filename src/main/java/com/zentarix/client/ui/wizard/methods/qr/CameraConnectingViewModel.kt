/*
 * Turns camera attachment states into one-shot ConnectionState events for the QR camera-connecting
 * step and exposes them as eventFlow. handleAttachmentState overrides a hook of
 * BaseCameraConnectingViewModel, and a cancel click pushes CancelRequested into the same flow, so
 * an observer gets success, connecting and cancel through one stream. The screen's LED color is
 * read from the camera model info.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import camera.attachment.AttachmentState
import camera.attachment.CameraAttachmentTracker
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v4.LedColor
import wizard.BaseCameraConnectingViewModel
import app.ext2.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CameraConnectingViewModel(
    attachmentTracker: CameraAttachmentTracker,
    private val modelInfo: CameraModelInfo
) : BaseCameraConnectingViewModel(attachmentTracker) {

    sealed class ConnectionState {
        data class CameraConnected(val cameraId: String, val cameraName: String) : ConnectionState()
        object Connecting : ConnectionState()
        object CancelRequested : ConnectionState()
    }

    /**
     * With no replay, an event emitted while nothing collects is lost, and emit waits for slow
     * collectors.
     */
    private val events = MutableSharedFlow<ConnectionState>()
    val eventFlow: SharedFlow<ConnectionState> = events.asSharedFlow()

    /**
     * A failure is reported as Connecting rather than as an error, success carries the camera id
     * and name, and every other state emits nothing.
     */
    override suspend fun handleAttachmentState(state: AttachmentState) {
        when (state) {
            is AttachmentState.Failure -> events.emit(ConnectionState.Connecting)
            is AttachmentState.Success -> events.emit(
                ConnectionState.CameraConnected(
                    state.cameraId,
                    state.cameraName,
                )
            )
            else -> Unit
        }
    }

    override fun observeAttached(): Flow<Boolean> = events.isActive

    /**
     * emit suspends, so it runs in viewModelScope and is cancelled if the ViewModel is cleared.
     */
    fun cancelConnectionClicked() {
        viewModelScope.launch {
            events.emit(ConnectionState.CancelRequested)
        }
    }

    val ledColor: LedColor?
        get() = modelInfo.scanningLedColor

    class ViewModelFactory(
        private val attachmentTracker: CameraAttachmentTracker,
        private val modelInfo: CameraModelInfo
    ) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CameraConnectingViewModel(attachmentTracker, modelInfo) as T
        }
    }
}
