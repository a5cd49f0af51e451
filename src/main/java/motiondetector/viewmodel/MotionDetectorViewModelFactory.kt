/*
 * Builds a MotionDetectorViewModel for one camera id from the preview LiveData and the camera
 * LiveData that camerasProvider returns for that id.
 */
package motiondetector.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.CameraPreviewLiveData

class MotionDetectorViewModelFactory(
    private val cameraId: String,
    private val cameraPreviewLiveData: CameraPreviewLiveData,
    private val camerasProvider: CamerasProvider
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored and a MotionDetectorViewModel is always returned, so the unchecked
     * cast holds only when that class is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return MotionDetectorViewModel(
            cameraId,
            cameraPreviewLiveData,
            camerasProvider.getCameraAsLiveData(cameraId)
        ) as T
    }
}
