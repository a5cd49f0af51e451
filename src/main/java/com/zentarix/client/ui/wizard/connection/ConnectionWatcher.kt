package com.zentarix.client.ui.wizard.connection

import app.camera.CameraId
import attachments.AttachmentRepository
import camera.attachment.AttachmentState
import camera.attachment.CameraAttachmentTracker
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.flow.WizardState
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import com.zentarix.sdk.network.data.v5.DeviceIdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Watches a wired camera join the account: the cloud is asked once per wizard run to attach the
 * device with the run's serial number or MAC address, and the attachment is followed until the
 * camera shows up (its server and number go into the run), the attachment runs out (Timeout) or
 * the cloud can't be reached (Failure).
 */
class ConnectionWatcher(
    private val state: WizardState,
    private val repository: AttachmentRepository,
    private val camerasProvider: CamerasProvider,
) {
    enum class ErrorType {
        Timeout,
        Failure,
    }

    interface Listener {
        fun onConnected()
        fun onError(type: ErrorType)
    }

    private var job: Job? = null

    fun start(scope: CoroutineScope, listener: Listener) {
        stop()
        job = scope.launch {
            val token = try {
                state.attachmentToken ?: repository.requestAttachment(
                    state.cameraName ?: state.modelInfo?.name ?: checkNotNull(state.attachmentCode),
                    checkNotNull(state.attachmentCode),
                    if (state.attachmentMethod?.type == AttachmentMethodType.MAC_ADDRESS) DeviceIdType.MAC else DeviceIdType.SERIAL_NUMBER,
                ).also { state.attachmentToken = it }
            } catch (e: NetworkError) {
                fail(ErrorType.Failure, listener)
                return@launch
            }
            val tracker = CameraAttachmentTracker(this, repository, camerasProvider)
            tracker.startTracking(token)
            val result = tracker.stateFlow.first { it !is AttachmentState.Loading }
            when (result) {
                is AttachmentState.Success -> {
                    val cameraId = CameraId.parse(result.cameraId)
                    state.serverId = cameraId.serverId
                    state.cameraId = cameraId.cameraId
                    state.cameraName = result.cameraName
                    state.connectionError = null
                    listener.onConnected()
                }
                AttachmentState.Failure.Unavailable -> fail(ErrorType.Timeout, listener)
                AttachmentState.Failure.NetworkFailure -> fail(ErrorType.Failure, listener)
                AttachmentState.Loading -> Unit
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private fun fail(type: ErrorType, listener: Listener) {
        state.connectionError = type
        listener.onError(type)
    }
}
