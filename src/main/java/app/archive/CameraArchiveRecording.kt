/*
 * Controls archive recording per camera. It offers a suspending mode setter, a StateFlow of
 * recording state built with a caller-supplied CoroutineScope, and a suspending query for the
 * recording info available for that camera.
 */
package app.archive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import archive.ArchiveRecordingInfo
import archive.ArchiveRecordingMode
import archive.ArchiveRecordingState

interface CameraArchiveRecording {

    suspend fun setCameraArchiveRecordingMode(cameraId: String, mode: ArchiveRecordingMode)

    fun getCameraArchiveRecordingStateAsStateFlow(cameraId: String, scope: CoroutineScope): StateFlow<ArchiveRecordingState>

    suspend fun getAvailableCameraArchiveRecordingInfo(cameraId: String): List<ArchiveRecordingInfo>
}
