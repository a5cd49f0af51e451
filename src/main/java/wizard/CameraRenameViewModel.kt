/*
 * Keeps an edited camera name in saved state and exposes it as a read-only flow. On submitRename,
 * it queues a background rename job and sets the new name in the camera provider; blank or
 * unchanged names are ignored.
 */
package wizard

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.zentarix.client.data.wizard.camera.CameraRenameWorker
import com.zentarix.client.ui.cameras.CamerasProvider
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.ext2.getMutableStateFlow

abstract class CameraRenameViewModel(
    handle: SavedStateHandle,
    protected val cameraId: String,
    private val initialCameraName: String
) : ViewModel(), KoinComponent {
    protected val cameraRepository: CamerasProvider by inject()
    private val workManager: WorkManager by inject()

    // Survives process death through the saved state handle
    private val updatedName = handle.getMutableStateFlow(
        viewModelScope,
        "updatedCameraName"
    ) { initialCameraName }

    val updatedNameFlow = updatedName.asStateFlow()

    fun updateCameraName(newCameraName: String) {
        updatedName.value = newCameraName
    }

    protected fun submitRename() {
        val newName = updatedName.value
        // Unchanged means equal to the constructor's name, which never updates, so editing the
        // name and then restoring it sends nothing.
        if (newName.isBlank() || newName == initialCameraName) {
            return
        }

        enqueueRename(newName)
    }

    private fun enqueueRename(newName: String) {
        val work = OneTimeWorkRequest.Builder(CameraRenameWorker::class.java)
            .addTag("CameraRename")
            .setInputData(CameraRenameWorker.buildInputData(cameraId, initialCameraName, newName))
            .build()

        // One unique job per camera id; REPLACE cancels any unfinished rename for that camera, so
        // the latest name wins.
        workManager.enqueueUniqueWork(
            "RenameCamera($cameraId)",
            ExistingWorkPolicy.REPLACE,
            work
        )

        // Applied immediately, without waiting for the worker to finish.
        cameraRepository.forCamera(cameraId).setName(newName)
    }

    companion object
}
