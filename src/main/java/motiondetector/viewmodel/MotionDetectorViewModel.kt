/*
 * Exposes one camera's motion detector settings as LiveData mapped from that camera's network
 * call, and sends changes back as patches. The main switch, sensitivity and zone setters each
 * build a patch map through MotionDetectorConfigMapper and pass it to sendPatch with their own
 * update LiveData. sendPatch marks the update as prepared, sends the patch, then restarts the
 * camera call and waits for its next result. Only after that wait does it post success, so the
 * mapped config LiveData have been refreshed first. The camera call is also restarted at
 * construction and by requestUpdate.
 */
package motiondetector.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.common.awaitNextResult
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.client.utility.kt.NetworkCallLiveData
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorMainConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorSensitivityConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZone
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZoneConfig
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postVoidValue
import kotlinx.coroutines.launch

class MotionDetectorViewModel(
    val cameraId: String,
    val cameraPreview: CameraPreviewLiveData,
    private val cameraNetworkLiveData: NetworkCallController<Camera>,
) : ViewModel() {

    /**
     * All three config LiveData are mapped from this one source, so one restartCall on the camera
     * call refreshes main, zone and sensitivity together.
     */
    private val motionDetectorConfigData = cameraNetworkLiveData.liveData.map { camera ->
        camera.motionDetectorConfig
    }

    val mainUpdate = NetworkCallLiveData<Void>()
    private val mainConfigData = motionDetectorConfigData.map { motionDetectorConfig ->
        motionDetectorConfig.motionDetectorMainConfig
    }

    val zoneUpdate = NetworkCallLiveData<Void>()
    private val zoneConfigData = motionDetectorConfigData.map { motionDetectorConfig ->
        motionDetectorConfig.motionDetectorZoneConfig
    }

    val sensitivityUpdate = NetworkCallLiveData<Void>()
    private val sensitivityConfigData = motionDetectorConfigData.map { motionDetectorConfig ->
        motionDetectorConfig.motionDetectorSensitivityConfig
    }

    init {
        // Starts loading the camera right away, so the config values can arrive without
        // requestUpdate being called first.
        cameraNetworkLiveData.restartCall()
    }

    val mainConfig: LiveData<MotionDetectorMainConfig?> get() = mainConfigData

    val zoneConfig: LiveData<MotionDetectorZoneConfig?> get() = zoneConfigData

    val sensitivityConfig: LiveData<MotionDetectorSensitivityConfig?> get() = sensitivityConfigData

    fun updatePreviewBitmap(bitmap: Bitmap) {
        // The preview is only updated when its live data is mutable
        (cameraPreview.value as? MutableLiveData<Bitmap>)?.value = bitmap
    }

    fun setMainEnabled(enabled: Boolean) {
        sendPatch(mainUpdate, MotionDetectorConfigMapper.createMotionDetectorMainPatch(enabled))
    }

    fun setSensitivity(sensitivity: Int) {
        sendPatch(sensitivityUpdate, MotionDetectorConfigMapper.createMotionDetectorSensitivityPatch(sensitivity))
    }

    fun setZone(patch: MotionDetectorZone) {
        sendPatch(zoneUpdate, MotionDetectorConfigMapper.createMotionDetectorZonePatch(patch))
    }

    /**
     * Reloads the preview once and refetches the camera, which refreshes the config LiveData.
     */
    fun requestUpdate() {
        cameraPreview.loadPreviewOnce()
        cameraNetworkLiveData.restartCall()
    }

    private fun sendPatch(liveData: NetworkCallLiveData<Void>, patch: Map<String, Any?>) {
        viewModelScope.launch {
            // When no api5Service is available, the coroutine ends before postPrepared, so the
            // update LiveData receives nothing.
            val api5 = createNetworkSdk(this).api5Service ?: return@launch
            liveData.getListener().postPrepared()
            try {
                api5.updateCameraConfig(cameraId, patch, 1000L, 4000L)
                // The camera call is restarted and awaited inside the try, so a NetworkError from
                // the refetch is reported as a failure of this update too.
                cameraNetworkLiveData.restartCall()
                cameraNetworkLiveData.awaitNextResult()
            } catch (e: NetworkError) {
                liveData.getListener().postError(e = e)
                return@launch
            }
            liveData.getListener().postVoidValue()
        }
    }
}
