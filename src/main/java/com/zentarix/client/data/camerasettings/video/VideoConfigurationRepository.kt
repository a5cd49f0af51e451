/*
 * Keeps pending per-camera video setting edits, overlays them on the camera's fetched config so
 * readers see the new values at once in a SYNCING state, and sends each edit to the backend as a
 * WorkManager job. Every camera uses one unique work name, so each new enqueue for that camera
 * replaces the earlier job. patchVideoConfiguration records the patch, enqueues the worker and
 * waits until that job finishes in any state. It then drops only the fields that no newer patch
 * changed. Failure is read from the latest WorkInfo under that name, and forgetFailedPatchTypes
 * clears it by enqueuing a SuccessWorker in its place.
 */
package com.zentarix.client.data.camerasettings.video

import androidx.lifecycle.asFlow
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.streamconfig.StreamTypePair
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class VideoConfigurationRepository(
    private val camerasProvider: CamerasProvider,
    private val workManager: WorkManager,
    private val coroutineScope: CoroutineScope
) {
    // Pending patches per camera id, keyed by config path
    private val patchesState = MutableStateFlow<Map<String, Map<String, Any?>>>(emptyMap())

    /**
     * Emits null while no work was ever enqueued under the camera's name, and callers treat that
     * as not failed.
     */
    private fun WorkManager.observeWorkInfosForCamera(cameraId: String): Flow<WorkInfo?> {
        return getWorkInfosForUniqueWorkLiveData(getUniqueWorkName(cameraId))
            .asFlow()
            .map { it.firstOrNull() }
    }

    fun forgetFailedPatchTypes(cameraId: String) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            // first() reads only the current snapshot, so a job that is running or has succeeded
            // is left untouched.
            val workInfo = workManager.observeWorkInfosForCamera(cameraId).first()
            if (workInfo?.state != WorkInfo.State.FAILED) return@launch

            val workRequest = OneTimeWorkRequest.Builder(SuccessWorker::class.java)
                .addTag("VideoConfiguration")
                .build()
            // Replacing under the same name makes getFailedPatchTypesUpdates see the new job's
            // state instead of FAILED, so it emits an empty set.
            workManager.enqueueUniqueWork(
                getUniqueWorkName(cameraId),
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }

    /**
     * The set holds at most one pair, the one parsed from the failed job's output data;
     * distinctUntilChanged drops repeats as WorkInfo changes state.
     */
    fun getFailedPatchTypesUpdates(cameraId: String): Flow<Set<StreamTypePair>> {
        return workManager.observeWorkInfosForCamera(cameraId)
            .map { workInfo ->
                if (workInfo?.state != WorkInfo.State.FAILED) return@map emptySet()
                val patchType = with(VideoConfigurationWorker) { workInfo.outputData.parsePatchType() }
                setOf(patchType)
            }
            .distinctUntilChanged()
    }

    fun findVideoStreamConfigMapper(cameraId: String): VideoStreamConfigMapper? {
        val camera = camerasProvider.getCameraValue(cameraId) ?: return null
        return camera.videoStreamConfigMapper
    }

    /**
     * Nothing is emitted until the camera flow yields a non-null camera, and the result is rebuilt
     * whenever either the camera or the patch map changes.
     */
    fun getVideoConfigurationUpdates(cameraId: String): Flow<VideoStreamConfigMapper> {
        return combine(
            camerasProvider.getCameraFlow(cameraId).filterNotNull(),
            patchesState.map { patch -> patch[cameraId] ?: emptyMap() }
        ) { camera, patches ->
            val videoConfigs = applyPatchesToCamera(camera, patches)
            VideoStreamConfigMapper(videoConfigs)
        }
    }

    fun <T : Any> patchVideoConfiguration(
        cameraId: String,
        config: StreamParameterConfig<T>,
        newValue: T
    ) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val patch = config.createPatch(newValue)

            // Apply new patch to the state
            patchesState.update { patches ->
                patches.copyAndUpdate {
                    // A later patch for the same path overwrites the earlier value, so the overlay
                    // always shows the newest edit.
                    this[cameraId] = patches[cameraId].orEmpty().copyAndUpdate {
                        putAll(patch)
                    }
                }
            }

            // Dispatch patch to backend
            val workRequest =
                OneTimeWorkRequest.Builder(VideoConfigurationWorker::class.java)
                    .addTag("VideoConfiguration")
                    .setInputData(
                        VideoConfigurationWorker.buildUpdateData(
                            cameraId,
                            camerasProvider.getCameraValue(cameraId)?.name,
                            StreamTypePair(config.streamType, config.parameterType),
                            patch
                        )
                    ).build()
            // REPLACE cancels any unfinished earlier job for this camera, and that job's coroutine
            // then sees a finished state and runs its own cleanup.
            workManager.enqueueUniqueWork(
                getUniqueWorkName(cameraId),
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

            // Wait for worker to finish
            workManager.getWorkInfoByIdLiveData(workRequest.id)
                .asFlow()
                .filterNotNull()
                .first { it.state.isFinished }

            // Remove applied patch from the state
            patchesState.update { patches ->
                patches.copyAndUpdate {
                    // For example, if {a=1} is sent and then {a=2}, when the first job ends
                    // this[a] is 2, not 1, so a stays pending until the second job ends.
                    val newPatch = patches[cameraId].orEmpty().copyAndUpdate {
                        patch.forEach { (field, value) ->
                            // Remove pending field only if it wasn't overwritten by a newer patch
                            if (this[field] == value) remove(field)
                        }
                    }
                    // Drop the camera's entry once its patch is empty
                    if (newPatch.isEmpty()) remove(cameraId) else this[cameraId] = newPatch
                }
            }
        }
    }

    fun refreshCamera(cameraId: String) {
        camerasProvider.refreshCamera(cameraId)
    }

    private fun applyPatchesToCamera(
        camera: Camera,
        patches: Map<String, Any?>
    ): Map<String, CameraConfig> {
        // A null raw map gives an empty result, and every patch for that camera is then ignored.
        val onlineVideoConfigs = camera.rawConfigMap ?: emptyMap()
        return onlineVideoConfigs.copyAndUpdate {
            // Apply pending patches
            patches.forEach patches@{ (path, value) ->
                val videoConfig = this[path] ?: return@patches
                // Repeated patches keep the first pre-edit value, because lastKnownValue is set
                // only when it is null.
                val lastKnownValue = videoConfig.lastKnownValue ?: videoConfig.value
                this[path] = videoConfig.copy(
                    value = value,
                    state = CameraConfigState.SYNCING,
                    lastKnownValue = lastKnownValue
                )
            }
        }
    }

    // Returns an immutable copy of the map with the given changes applied
    private fun <K, V> Map<K, V>.copyAndUpdate(block: MutableMap<K, V>.() -> Unit): Map<K, V> {
        // The receiver is never mutated, and each call returns a new map instance for
        // StateFlow.update.
        val copy = toMutableMap()
        copy.block()
        return copy.toMap()
    }

    companion object {

        /**
         * This name ties together enqueues, replacements and observers for one camera.
         */
        private fun getUniqueWorkName(cameraId: String): String {
            return "UpdateVideoConfiguration($cameraId)"
        }
    }
}
