/*
 * Turns camera attachment results into one-shot events for the wired connection screen.
 * handleAttachmentState, which overrides the base class, maps each Success or Failure to a
 * ConnectionEvent and emits it into a shared flow that the screen collects through events. Cancel
 * clicks travel through the same flow. The nested Factory supplies the tracker and the model info.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import camera.attachment.AttachmentState
import camera.attachment.CameraAttachmentTracker
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import wizard.BaseCameraConnectingViewModel
import app.ext2.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class WiredCameraConnectingViewModel(
    attachmentTracker: CameraAttachmentTracker,
    private val modelInfo: CameraModelInfo
) : BaseCameraConnectingViewModel(attachmentTracker) {

    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * event, and events sent while nothing is collecting are dropped.
     */
    private val eventChannel = MutableSharedFlow<ConnectionEvent>()
    val events: SharedFlow<ConnectionEvent> = eventChannel.asSharedFlow()

    override fun observeAttached(): Flow<Boolean> = eventChannel.isActive

    override suspend fun handleAttachmentState(state: AttachmentState) {
        when (state) {
            is AttachmentState.Failure -> {
                // This when is an expression, so it must cover every Failure case: a network
                // failure maps to DEFAULT and an unavailable camera maps to TIMEOUT.
                val errorType = when (state) {
                    AttachmentState.Failure.NetworkFailure -> ErrorType.DEFAULT
                    AttachmentState.Failure.Unavailable -> ErrorType.TIMEOUT
                }
                eventChannel.emit(ConnectionEvent.CameraNotConnected(errorType))
            }

            is AttachmentState.Success -> {
                eventChannel.emit(ConnectionEvent.CameraConnected(state.cameraId, state.cameraName))
            }

            else -> {}
        }
    }

    fun getFormFactor(): CameraFormFactor = modelInfo.formFactor

    fun cancelConnectionClicked() {
        // emit suspends, so the click launches it in viewModelScope, and the send is cancelled if
        // the view model is cleared first.
        viewModelScope.launch {
            eventChannel.emit(ConnectionEvent.CancelClicked)
        }
    }

    sealed class ConnectionEvent {
        data class CameraConnected(
            val cameraId: String,
            val cameraName: String
        ) : ConnectionEvent()

        data class CameraNotConnected(
            val errorType: ErrorType
        ) : ConnectionEvent()

        /**
         * It is an object because cancel carries no data, and repeated cancels are still delivered
         * one by one, since a shared flow does not merge equal values.
         */
        object CancelClicked : ConnectionEvent()
    }

    class Factory(
        private val attachmentTracker: CameraAttachmentTracker,
        private val modelInfo: CameraModelInfo
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds this view model from the stored tracker and model
         * info; the cast is unchecked, so requesting any other class fails only where the result
         * is used.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return WiredCameraConnectingViewModel(attachmentTracker, modelInfo) as T
        }
    }
}
