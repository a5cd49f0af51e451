/*
 * Keeps the video settings of one camera's main and sub streams as a StateFlow of
 * VideoConfigurationInfo and turns user edits into repository patches. Repository updates are
 * mapped into per-stream and per-parameter infos, then combined with the set of failed patch types
 * so that failed streams are marked once syncing ends. While that flow has a subscriber,
 * syncingState is true, and the two loops started in init react to it: one polls the repository
 * every ten seconds, the other switches notifier calls for the camera. setParameter ignores input
 * while anything is syncing.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.ext2.invokeOnContextCancellation
import app.streamconfig.StreamTypePair
import com.zentarix.client.data.camerasettings.video.VideoConfigurationRepository
import notifications.CameraNotifier
import com.zentarix.client.ui.camerasettings.video.VersionComparator
import com.zentarix.client.utility.toAllParameterConfigs
import com.zentarix.client.utility.toStreamParameterConfigs
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigType
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * View model is used to manage the camera video configuration
 *
 * @param cameraId Camera Id
 */
class VideoConfigurationViewModel(
    private val cameraId: String
) : ViewModel(), KoinComponent {

    companion object {
        const val TYPE_COUNT = 8
    }

    /**
     * Both dependencies are resolved through Koin's inject delegate, which looks them up on first
     * access rather than at construction.
     */
    private val cameraConfigRepository: VideoConfigurationRepository by inject()

    private val cameraNotifier: CameraNotifier by inject()

    /**
     * Set to true by videoConfigurationInfo's onStart and back to false by its onCompletion, so it
     * tracks whether the UI is collecting that flow under WhileSubscribed.
     */
    private val syncingState = MutableStateFlow(false)

    /**
     * Refreshes video configuration and notifications while it is in the syncing state.
     */
    init {
        viewModelScope.launch {
            // collectLatest matters here: isSyncing is a captured val, so the while loop never
            // ends by itself and stops only when a new false value cancels it. When true,
            // refreshCamera runs every 10 seconds.
            syncingState.collectLatest { isSyncing ->
                while (isSyncing) {
                    cameraConfigRepository.refreshCamera(cameraId)
                    delay(10000L)
                }
            }
        }
        viewModelScope.launch {
            // Adds a forget call tied to this coroutine's context, covering the case where the
            // scope ends while the last value seen below was still true.
            coroutineContext.invokeOnContextCancellation {
                cameraNotifier.forget(cameraId)
            }
            // Each distinct value is handled once. The initial false therefore calls forget, a
            // later true calls cancelAndRecord, and dropping back to false forgets again.
            syncingState.collect { isSyncing ->
                if (isSyncing) {
                    cameraNotifier.cancelAndRecord(cameraId)
                } else {
                    cameraNotifier.forget(cameraId)
                }
            }
        }
    }

    /**
     * A flow of actual info of the changing video configuration.
     */
    val videoConfigurationInfo: StateFlow<VideoConfigurationInfo> = combine(
        cameraConfigRepository.getVideoConfigurationUpdates(cameraId)
            .map { config ->
                buildConfigurationInfo(config)
            },
        cameraConfigRepository.getFailedPatchTypesUpdates(cameraId),
        transform = { videoConfig, failedPatchTypes ->
            if (!videoConfig.isSyncing && failedPatchTypes.isNotEmpty()) {
                // Failed patches are overlaid only once nothing is syncing, so an in-progress sync
                // always shows its fresh Syncing state rather than a stale failure.
                applyPatches(videoConfig, failedPatchTypes)
            } else {
                videoConfig
            }
        }
    )
        .onStart { syncingState.value = true }
        .onCompletion { syncingState.value = false }
        .stateIn(
            viewModelScope,
            initialValue = VideoConfigurationInfo(
                isSyncing = false,
                mainStreamInfo = null,
                subStreamInfo = null,
            ),
            started = SharingStarted.WhileSubscribed(),
        )

    /**
     * This exhaustive when maps the UI stream type onto the matching sub-mapper. Adding a
     * StreamType value forces a new branch here.
     */
    private fun selectStreamConfig(
        mapper: VideoStreamConfigMapper,
        streamType: StreamType
    ): StreamConfigMapper {
        return when (streamType) {
            StreamType.Main -> mapper.mainStreamConfigMapper
            StreamType.Sub -> mapper.subStreamConfigMapper
        }
    }

    /**
     * Processing the change of a specific parameter in the video configuration.
     *
     * @param config Source parameter from a mapper
     * @param newValue Value to set
     */
    private fun <T : Any> applyParameterChange(
        config: StreamParameterConfig<T>,
        newValue: T
    ) {
        // These checks skip patches that would change nothing. SYNCING drops every request. SYNCED
        // skips a value equal to the current one, for example bitrate 2048 set to 2048, while 4096
        // is sent. FAILED_TO_SYNC compares against lastKnownValue instead, and any other state
        // always patches.
        when (config.state) {
            CameraConfigState.SYNCING -> return
            CameraConfigState.SYNCED -> if (newValue == config.value) return
            CameraConfigState.FAILED_TO_SYNC -> if (newValue == config.lastKnownValue) return
            else -> {}
        }

        cameraConfigRepository.patchVideoConfiguration(
            cameraId = cameraId,
            config = config,
            newValue = newValue
        )
    }

    /**
     * Creating a parameter info instance from the input parameter configuration.
     */
    private fun <T : Any> toParameterInfo(
        config: StreamParameterConfig<T>,
        type: ParameterType<out T>
    ): ParameterInfo<T> {
        // A failed parameter shows its last known value when one exists. Otherwise config.value
        // must be non-null, because the !! throws.
        val value = if (config.state == CameraConfigState.FAILED_TO_SYNC && config.lastKnownValue != null) {
            config.lastKnownValue!!
        } else {
            config.value!!
        }
        // The shown value is appended when the camera's range lacks it, so the selected option is
        // always present. For example, range [15, 25] with value 30 becomes [15, 25, 30].
        val range: List<T> = buildList<T> {
            addAll(config.range)
            if (!contains(value)) {
                add(value)
            }
        }
        // Sorting depends on the parameter type: numbers sort ascending, and resolution strings
        // use VersionComparator. The unchecked cast back to List<T> holds because the
        // ParameterType variant fixes T.
        @Suppress("UNCHECKED_CAST")
        val sortedRange: List<T> = when (type) {
            ParameterType.BitrateType -> (range as List<Int>).sorted()
            ParameterType.FrameRateType -> (range as List<Int>).sorted()
            ParameterType.ResolutionType -> (range as List<String>).sortedWith(VersionComparator::compare)
        } as List<T>
        return ParameterInfo(
            type = type,
            value = value,
            options = sortedRange,
        )
    }

    /**
     * Creating a stream info instance from the input stream configuration.
     */
    private fun buildStreamInfo(
        config: StreamConfigMapper,
        type: StreamType
    ): StreamInfo? {
        // A stream with no parameter configs yields null, which the UI receives as a missing
        // stream.
        val allConfigs = config.toStreamParameterConfigs()
        if (allConfigs.isEmpty()) {
            return null
        }
        val parameterStates = allConfigs.map { it.state }
        // Only Syncing or Synced is derived here. FailedToSync is set later, solely by
        // applyPatches.
        val state = if (parameterStates.any { it == CameraConfigState.SYNCING }) {
            SyncState.Syncing
        } else {
            SyncState.Synced
        }
        // A stream whose mapper lacks a resolution, bitrate or fps config gets null for that info.
        val resolutionInfo = config.resolutionConfig?.let { resolutionConfig ->
            toParameterInfo(
                config = resolutionConfig,
                type = ParameterType.ResolutionType,
            )
        }
        val bitrateInfo = config.bitrateConfig?.let { bitrateConfig ->
            toParameterInfo(
                config = bitrateConfig,
                type = ParameterType.BitrateType,
            )
        }
        val frameRateInfo = config.fpsConfig?.let { fpsConfig ->
            toParameterInfo(
                config = fpsConfig,
                type = ParameterType.FrameRateType,
            )
        }
        return StreamInfo(
            type = type,
            state = state,
            resolutionInfo = resolutionInfo,
            bitrateInfo = bitrateInfo,
            frameRateInfo = frameRateInfo,
        )
    }

    /**
     * Creating a video configuration info instance from the input mapper.
     */
    private fun buildConfigurationInfo(configMapper: VideoStreamConfigMapper): VideoConfigurationInfo {
        val parameterConfigs = configMapper.toAllParameterConfigs()
        val parameterStates = parameterConfigs.map { it.state }
        // The top-level isSyncing uses all configs from toAllParameterConfigs. It is what gates
        // both the failed-patch overlay and setParameter.
        val isSyncing = parameterStates.any { it == CameraConfigState.SYNCING }
        val mainStream = buildStreamInfo(
            config = configMapper.mainStreamConfigMapper,
            type = StreamType.Main,
        )
        val subStream = buildStreamInfo(
            config = configMapper.subStreamConfigMapper,
            type = StreamType.Sub,
        )
        return VideoConfigurationInfo(
            isSyncing = isSyncing,
            mainStreamInfo = mainStream,
            subStreamInfo = subStream,
        )
    }

    /**
     * Set failed to sync state for failed patch types.
     */
    private fun applyPatches(
        info: VideoConfigurationInfo,
        patchTypes: Set<StreamTypePair>,
    ): VideoConfigurationInfo {
        // A stream is marked FailedToSync if any failed pair carries its stream type. For example,
        // {Main bitrate} marks only the main stream. A null stream info stays null.
        var newInfo = info
        if (patchTypes.any { it.streamType == StreamConfigType.Main }) {
            newInfo = newInfo.copy(
                mainStreamInfo = newInfo.mainStreamInfo?.copy(state = SyncState.FailedToSync)
            )
        }
        if (patchTypes.any { it.streamType == StreamConfigType.Sub }) {
            newInfo = newInfo.copy(
                subStreamInfo = newInfo.subStreamInfo?.copy(state = SyncState.FailedToSync)
            )
        }
        return newInfo
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the repository's record of failed patch types for this camera when the view model
        // is destroyed.
        cameraConfigRepository.forgetFailedPatchTypes(cameraId)
    }

    /**
     * Set the [newValue] for the specified [parameterType] and [streamType].
     */
    fun setParameter(
        streamType: StreamType,
        parameterType: ParameterType<out Any>,
        newValue: Any,
    ) {
        // This reads the StateFlow's current value, which is the initial isSyncing = false before
        // any collection. It also returns silently when the repository has no mapper for the
        // camera.
        if (videoConfigurationInfo.value.isSyncing) return
        val videoStreamConfig = cameraConfigRepository.findVideoStreamConfigMapper(cameraId)
            ?: return
        val streamConfig = selectStreamConfig(videoStreamConfig, streamType)
        when (parameterType) {
            // newValue is cast according to parameterType, so passing an Int for resolution throws
            // ClassCastException. A stream without that config makes the call a no-op.
            ParameterType.ResolutionType -> {
                streamConfig.resolutionConfig?.let { applyParameterChange(it, newValue as String) }
            }
            ParameterType.BitrateType -> {
                streamConfig.bitrateConfig?.let { applyParameterChange(it, newValue as Int) }
            }
            ParameterType.FrameRateType -> {
                streamConfig.fpsConfig?.let { applyParameterChange(it, newValue as Int) }
            }
        }
    }

    /**
     * Lets ViewModelProvider build this view model with its cameraId. modelClass is ignored, and a
     * VideoConfigurationViewModel is always returned as T.
     */
    class CameraIdFactory(
        private val cameraId: String,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST", "REDUNDANT_CAST")
            return VideoConfigurationViewModel(cameraId) as T
        }
    }
}
