/*
 * Holds the editing state for where the date and camera-name overlays sit on a camera preview.
 * Each overlay's shown position comes from a MediatorLiveData that merges the camera's stored
 * position with a user override set through setDatePosition or setNamePosition. applyChanges sends
 * only the overrides as a config patch, reloads the camera, and then clears the overrides, so the
 * outputs fall back to the refreshed stored positions. The camera and preview loads start when the
 * view model is created, and refreshCamera restarts them.
 */
package ui.osd

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import logging.Logger
import app.ui.common.AsyncLiveData
import app.ui.common.awaitNextResult
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdPosition
import com.zentarix.sdk.network.networkcall.NetworkCallState
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OsdTextPositioningViewModel(
    private val cameraId: String,
    private val cameraLiveData: NetworkCallController<Camera>,
    private val cameraPreviewLiveData: CameraPreviewLiveData,
) : ViewModel(), KoinComponent {

    private val logger: Logger by inject()

    /**
     * Stored date position, or null when the camera has no date position or its date overlay is
     * not enabled. Because it is mapped from camera updates, it has no value until the first
     * camera result arrives.
     */
    private val datePositionSource: LiveData<PositionPoint?> =
        cameraLiveData.liveData.map { camera ->
            logger.log("on new camera")
            val datePosition = camera.osdCameraConfigs.dateDisplayPosition ?: return@map null
            logger.log("datePosition = $datePosition")
            val mainConfig = cameraLiveData.liveData.value?.osdCameraConfigs?.dateOsdMainConfig
            logger.log("mainConfig = $mainConfig")
            // Any null along this chain counts as off, which hides the stored position.
            val isOn = cameraLiveData.liveData
                .value
                ?.osdCameraConfigs
                ?.dateOsdMainConfig
                ?.isEnabled ?: false
            logger.log("isOn = $isOn")
            if (isOn) {
                // Example: a chosen position of (120, 40) in a 1920 by 1080 range gives
                // PositionPoint(120f, 40f), with inCoords holding 1920 and 1080.
                PositionPoint(
                    datePosition.chosenPosition.x.toFloat(),
                    datePosition.chosenPosition.y.toFloat(),
                    Coords(
                        datePosition.range.width,
                        datePosition.range.height,
                    ),
                )
            } else {
                null
            }
        }
    /**
     * User-chosen date position. Null means there is none, so the stored position shows. It is
     * reset to null only after a successful apply.
     */
    private val datePositionOverride = MutableLiveData<PositionPoint?>()
    /**
     * The mediator subscribes to its sources only while it has an active observer, so it does not
     * recompute while unobserved.
     */
    private val datePositionMediator = MediatorLiveData<PositionPoint?>()
    val datePositionOutput: LiveData<PositionPoint?> = datePositionMediator

    /**
     * Follows the same rule as the date source, for the camera-name overlay: null unless a name
     * position exists and the name overlay is enabled.
     */
    private val namePositionSource: LiveData<PositionPoint?> =
        cameraLiveData.liveData.map { camera ->
            val nameDisplayPosition = camera.osdCameraConfigs.nameDisplayPosition
            if (nameDisplayPosition != null) {
                val isOn = cameraLiveData.liveData
                    .value
                    ?.osdCameraConfigs
                    ?.nameOsdMainConfig
                    ?.isEnabled ?: false
                if (isOn) {
                    PositionPoint(
                        nameDisplayPosition.chosenPosition.x.toFloat(),
                        nameDisplayPosition.chosenPosition.y.toFloat(),
                        Coords(
                            nameDisplayPosition.range.width,
                            nameDisplayPosition.range.height,
                        ),
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }
    private val namePositionOverride = MutableLiveData<PositionPoint?>()
    private val namePositionMediator = MediatorLiveData<PositionPoint?>()
    val namePositionOutput: LiveData<PositionPoint?> = namePositionMediator

    /**
     * Exposes the same preview object that was passed in, so loads triggered through refreshCamera
     * appear here.
     */
    val previewBitmap: AsyncLiveData<Bitmap> = cameraPreviewLiveData

    /**
     * Stays unset until an apply reaches the network step; the early returns in applyChanges leave
     * it untouched.
     */
    private val applyResult = MutableLiveData<NetworkCallState<Unit>>()
    val applyState: LiveData<NetworkCallState<Unit>> = applyResult

    init {
        // The camera's position is shown when no user-set position exists; a user-set position wins until it is cleared.
        datePositionMediator.addSource(datePositionSource) { datePosition ->
            datePositionMediator.value = datePositionOverride.value ?: datePosition
        }
        // A null override falls back to the latest stored position, so the view snaps back to the
        // camera's value.
        datePositionMediator.addSource(datePositionOverride) { datePosition ->
            datePositionMediator.value = datePosition ?: datePositionSource.value
        }
        namePositionMediator.addSource(namePositionSource) { namePosition ->
            namePositionMediator.value = namePositionOverride.value ?: namePosition
        }
        namePositionMediator.addSource(namePositionOverride) { namePosition ->
            namePositionMediator.value = namePosition ?: namePositionSource.value
        }
        // Starts loading the camera and the preview as soon as the view model exists.
        refreshCamera()
    }

    /**
     * Replaces any earlier override, and the mediator emits it at once in place of the stored
     * position.
     */
    fun setDatePosition(point: PositionPoint) {
        datePositionOverride.value = point
    }

    fun setNamePosition(point: PositionPoint) {
        namePositionOverride.value = point
    }

    fun refreshCamera() {
        cameraPreviewLiveData.loadPreviewOnce()
        cameraLiveData.restartCall()
    }

    /**
     * Detaches all four sources so the mediators stop holding the camera-derived and override
     * LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        datePositionMediator.removeSource(datePositionSource)
        datePositionMediator.removeSource(datePositionOverride)
        namePositionMediator.removeSource(namePositionSource)
        namePositionMediator.removeSource(namePositionOverride)
    }

    /**
     * Sends only the positions the user moved; stored positions are never sent back. Nothing
     * happens when no override is set.
     */
    fun applyChanges() {
        val datePosition = datePositionOverride.value
        val namePosition = namePositionOverride.value
        // Without a loaded camera the patch is not sent: the camera call is restarted, and the
        // user must apply again once the camera arrives.
        cameraLiveData.liveData.value ?: run {
            cameraLiveData.restartCall()
            return
        }
        // The date and name patches are merged into one map so both move in a single update; on a
        // shared key, the name patch wins because it is added last.
        val command = mutableMapOf<String, Any?>().apply {
            if (datePosition != null) {
                // toInt truncates toward zero, so x = 120.7 is sent as 120 and -0.5 as 0.
                val osdPosition = OsdPosition(
                    datePosition.x.toInt(),
                    datePosition.y.toInt(),
                )
                putAll(OsdConfigMapper.createDateDisplayPositionPatch(osdPosition))
            }
            if (namePosition != null) {
                val osdPosition = OsdPosition(
                    namePosition.x.toInt(),
                    namePosition.y.toInt(),
                )
                putAll(OsdConfigMapper.createNameDisplayPositionPatch(osdPosition))
            }
        }
        if (command.isEmpty()) return
        // The coroutine captures this read-only copy, so the map it sends cannot change
        // afterwards.
        val commandMap = command.toMap()
        viewModelScope.launch {
            // When no service is available, the apply ends silently and applyState keeps its
            // previous value.
            val api5Service = createZentarixNetworkSdk().api5Service ?: return@launch
            // Marks the request as in flight for observers of applyState.
            applyResult.value = NetworkCallState.Prepared(null)
            try {
                // Only NetworkError is caught here; any other exception leaves applyState at
                // Prepared and propagates out of the coroutine.
                api5Service.updateCameraConfig(cameraId, commandMap, 1500L, 4000L)
            } catch (e: NetworkError) {
                applyResult.value = NetworkCallState.Failed(null, e)
                return@launch
            }
            // Waiting for the reloaded camera means the sources hold the new stored positions
            // before the overrides are cleared, so the outputs do not jump back to the old place.
            try {
                cameraLiveData.restartCall()
                cameraLiveData.awaitNextResult()
            } catch (e: NetworkError) {
                applyResult.value = NetworkCallState.Failed(null, e)
                return@launch
            }
            applyResult.value = NetworkCallState.Succeeded(null, Unit)
            // Resyncs the preview with these arguments, and only after a successful apply.
            cameraPreviewLiveData.syncForcedRepeat(3, 3_000)
            // The overrides are cleared last; after any failure above they stay, so the edited
            // positions remain for a retry.
            datePositionOverride.value = null
            namePositionOverride.value = null
        }
    }
}
