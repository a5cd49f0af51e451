/*
 * Decides which archive recording state a camera shows, based on whether it is paid, whether cloud
 * archive is supported, who owns it and the user's permissions, and changes the camera's cloud
 * archive mode. Cameras come from the injected camera provider and the user id from the user
 * repository. The one-shot read and the StateFlow variant both use the same state function. A mode
 * change is checked against the camera's available modes, sent through the network SDK, published
 * locally and then refreshed. The two enum mappings are not inverses: OFF and MANUAL_ONLY both
 * read as OFF, and OFF is written back as MANUAL_ONLY.
 */
package com.zentarix.client.model.usecases

import archive.ArchiveRecordingInfo
import archive.ArchiveRecordingMode
import archive.ArchiveRecordingState
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraServices
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import app.archive.CameraArchiveRecording
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.api.UserRepository

class ArchiveRecordingInteractorImpl : CameraArchiveRecording, KoinComponent {
    private val camerasProvider: CamerasProvider by inject()
    private val userRepository: UserRepository by inject()

    /**
     * The checks run in order, so an unpaid camera is NotAvailable even when cloud archive is
     * unsupported. Unlike the owner, a non-owner gets Loaded only when the archive is active.
     */
    private fun currentArchiveRecordingState(
        camera: Camera,
        userId: String?
    ): ArchiveRecordingState {
        val currentArchiveMode = camera.cloudArchiveMode.current
        return when {
            !CameraServices.isPaid(camera) -> ArchiveRecordingState.NotAvailable
            !CameraServices.isCloudArchiveAvailable(camera) -> ArchiveRecordingState.NotSupported
            // The owner sees Loaded whenever a current mode is set, whether or not the archive is
            // active.
            camera.owner == userId -> {
                if (currentArchiveMode != null) {
                    ArchiveRecordingState.Loaded(currentArchiveMode.toArchiveRecordingInfo(), true)
                } else {
                    ArchiveRecordingState.Disabled
                }
            }
            else -> {
                // The ADMIN permission is matched by its string value in the camera's permission
                // list. A non-admin, non-owner gets NotAvailable.
                if (camera.permissions.contains(CameraPermissionTypes.ADMIN.value)) {
                    if (
                        CameraServices.isCloudArchiveActive(camera) == true &&
                        currentArchiveMode != null
                    ) {
                        ArchiveRecordingState.Loaded(
                            currentArchiveMode.toArchiveRecordingInfo(),
                            true
                        )
                    } else {
                        ArchiveRecordingState.Disabled
                    }
                } else {
                    ArchiveRecordingState.NotAvailable
                }
            }
        }
    }

    /**
     * MANUAL_ONLY collapses into OFF, so a camera in manual-only mode shows the same mode as one
     * that is off.
     */
    private fun CloudArchiveMode.toArchiveRecordingMode(): ArchiveRecordingMode {
        return when (this) {
            CloudArchiveMode.OFF -> ArchiveRecordingMode.OFF
            CloudArchiveMode.MANUAL_ONLY -> ArchiveRecordingMode.OFF
            CloudArchiveMode.DETECTION -> ArchiveRecordingMode.DETECTION
            CloudArchiveMode.CONTINUOUS -> ArchiveRecordingMode.CONTINUOUS
            CloudArchiveMode.SYNC_LOCAL -> ArchiveRecordingMode.SYNC_LOCAL
            CloudArchiveMode.ON_SCHEDULE -> ArchiveRecordingMode.ON_SCHEDULE
        }
    }

    private fun ArchiveRecordingMode.toCloudArchiveMode(): CloudArchiveMode {
        return when (this) {
            // Requesting OFF sends MANUAL_ONLY to the server, not OFF.
            ArchiveRecordingMode.OFF -> CloudArchiveMode.MANUAL_ONLY
            ArchiveRecordingMode.DETECTION -> CloudArchiveMode.DETECTION
            ArchiveRecordingMode.CONTINUOUS -> CloudArchiveMode.CONTINUOUS
            ArchiveRecordingMode.SYNC_LOCAL -> CloudArchiveMode.SYNC_LOCAL
            ArchiveRecordingMode.ON_SCHEDULE -> CloudArchiveMode.ON_SCHEDULE
        }
    }

    override suspend fun getAvailableCameraArchiveRecordingInfo(cameraId: String): List<ArchiveRecordingInfo> {
        val camera = camerasProvider.getCamera(cameraId)
        return camera.cloudArchiveMode.available.map { it.toArchiveRecordingInfo() }
    }

    suspend fun getCameraArchiveRecordingState(cameraId: String): ArchiveRecordingState {
        val camera = camerasProvider.getCamera(cameraId)
        // Suspends until the user flow emits, then compares that user's id with the camera owner.
        val userId = userRepository.api5UserFlow.first().id
        return currentArchiveRecordingState(camera, userId)
    }

    override fun getCameraArchiveRecordingStateAsStateFlow(
        cameraId: String,
        scope: CoroutineScope
    ): StateFlow<ArchiveRecordingState> {
        // The initial value is computed synchronously from the cached camera and the cached user.
        // If no camera is cached, the initial value is Loading.
        val archiveModeFlow =
            MutableStateFlow(
                camerasProvider.getCameraValue(cameraId)?.run {
                    currentArchiveRecordingState(this, userRepository.api5User?.id)
                } ?: ArchiveRecordingState.Loading
            )
        // The collector lives as long as the caller's scope. Null camera emissions are dropped,
        // and every other emission replaces the state.
        scope.launch {
            camerasProvider.getCameraFlow(cameraId).filterNotNull().collect {
                archiveModeFlow.value =
                    currentArchiveRecordingState(it, userRepository.api5UserFlow.first().id)
            }
        }

        return archiveModeFlow
    }

    override suspend fun setCameraArchiveRecordingMode(
        cameraId: String,
        mode: ArchiveRecordingMode
    ) {
        val camera = camerasProvider.getCamera(cameraId)
        val recordingModes = camera.cloudArchiveMode.available.map { it.toArchiveRecordingMode() }
        // The check compares mapped modes. For example, if only MANUAL_ONLY is available, it maps
        // to OFF, so a request for OFF passes and is sent as MANUAL_ONLY.
        if (!recordingModes.contains(mode)) {
            throw IllegalArgumentException(
                "recording mode for camera with id $cameraId is unavailable, " +
                    "it has ${camera.cloudArchiveMode.available} modes",
            )
        }
        val archiveMode = mode.toCloudArchiveMode()
        // The !! throws if the SDK has no api5Service, before any request is made.
        val serviceCall = get<ZentarixNetworkSdk>().api5Service!!.setCloudArchiveMode(
            cameraId,
            archiveMode
        )
        serviceCall.executeAsync()
        // After the call runs, the camera is published with only its current mode changed, so
        // observers see the new mode straight away. The refresh then reloads the camera from the
        // provider.
        camerasProvider.publishCamera(
            camera.copy(
                cloudArchiveMode = camera.cloudArchiveMode.copy(
                    current = archiveMode
                )
            )
        )
        camerasProvider.refreshCamera(cameraId)
    }

    private fun CloudArchiveMode.toArchiveRecordingInfo(): ArchiveRecordingInfo {
        // The second argument is false only for SYNC_LOCAL and true for every other mode.
        return ArchiveRecordingInfo(this.toArchiveRecordingMode(), this != CloudArchiveMode.SYNC_LOCAL)
    }
}
