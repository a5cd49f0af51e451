/*
 * Runs push-to-talk sessions for one camera: each session reads the camera's features to pick full
 * or half duplex, asks the v5 API for an upload url, waits for a connected player, then records
 * and sends through VoiceMessageRecorder. The ongoing screen state is published through uiState,
 * while one-shot outcomes (Failed, Sent, Reset) go out through eventFlow. Sessions start from init
 * and from onSendClicked, and onPlayerConnected and onPlayerDisconnected open and close the gate
 * before the recording step. The recorder field is shared between the sending coroutine and
 * stopRecording, so a cancel can end an active recording.
 */
package com.zentarix.client.ui.player.ptt

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import player.analytics.PlayerAnalytics

import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.PushToTalkMode
import com.zentarix.sdk.network.data.v5.PushToTalkRequest
import com.zentarix.sdk.network.data.v5.hasPushToTalk2Feature
import com.zentarix.sdk.network.data.v5.hasPushToTalkFeature

import app.ext2.activeStateFlow
import app.ext2.emitWhenActive
import app.ext2.rethrowIfCancelled

import values.MutableValue

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import logging.Logger

import voice.VoiceMessageRecorder

class PushToTalkViewModel(
    private val cameraId: String,
    private val camerasProvider: CamerasProvider,
    private val playerAnalyticsHolder: MutableValue<PlayerAnalytics?>,
    private val logger: Logger
) : ViewModel() {

    /**
     * One-shot events, separate from the ongoing PushToTalkUiState held in state.
     */
    sealed class UiState {
        object Reset : UiState()
        object Failed : UiState()
        object Sent : UiState()
    }

    /**
     * Non-null only while sendRecording runs; the finally block below clears it.
     */
    private var recorder: VoiceMessageRecorder? = null

    private val state = MutableStateFlow<PushToTalkUiState>(PushToTalkUiState.Idle)
    val uiState = state.asStateFlow()

    /**
     * No replay or buffer, so an emit made while nothing collects is dropped, and with collectors
     * it suspends until they take it.
     */
    private val events = MutableSharedFlow<UiState>()
    val eventFlow = events.asSharedFlow()

    /**
     * Gate for withConnectedPlayer; recording does not begin until this becomes true.
     */
    private val playerConnected = MutableStateFlow(false)

    /**
     * A session starts as soon as the view model is created, before any click.
     */
    init {
        sendVoiceMessage()
        viewModelScope.launch {
            // Stop recording once the state flow has become active and then inactive again
            state.activeStateFlow().dropWhile { !it }.first { !it }
            // first() completes the watcher, so this stop runs for the first active-then-inactive
            // cycle only, not for later ones.
            stopRecording()
        }
    }

    /**
     * When nothing is recording, there is no recorder to stop, so only a Reset event is sent.
     */
    private suspend fun stopRecording() {
        if (state.value is PushToTalkUiState.Recording) {
            recorder?.stop()
        } else {
            events.emitWhenActive(UiState.Reset)
        }
    }

    private fun PushToTalkMode.toRecorderMode(): VoiceMessageRecorder.Mode = when (this) {
        // Half duplex records a message and sends it; full duplex streams as the user talks.
        PushToTalkMode.HALF_DUPLEX -> VoiceMessageRecorder.Mode.MESSAGE
        PushToTalkMode.FULL_DUPLEX -> VoiceMessageRecorder.Mode.REALTIME
    }

    // Waits for a connected player and runs the action; fails if the player disconnects meanwhile
    private suspend fun <T> withConnectedPlayer(
        action: suspend () -> T,
    ): T = playerConnected.dropWhile { !it }.mapLatest {
        // mapLatest cancels the running action when the flag changes; a change to false then
        // throws, and first() passes the error to the caller. For example, true starts the action,
        // and a later false cancels it and fails with "Player disconnected".
        if (!it) {
            error("Player disconnected")
        }
        action()
    }.first()

    /**
     * Read at call time, so a holder value set after construction is still used.
     */
    private fun currentPlayerAnalytics(): PlayerAnalytics? {
        return playerAnalyticsHolder.get()
    }

    private fun sendVoiceMessage() {
        viewModelScope.launch {
            // Resets state at the start of each session, so a retry after Unavailable begins from
            // Idle.
            state.value = PushToTalkUiState.Idle

            val mode = try {
                val camera = camerasProvider.getCamera(cameraId)
                // When a camera has both features, full duplex wins.
                if (camera.hasPushToTalk2Feature) {
                    PushToTalkMode.FULL_DUPLEX
                } else if (camera.hasPushToTalkFeature) {
                    PushToTalkMode.HALF_DUPLEX
                } else {
                    throw IllegalStateException("Camera does not support Push-to-Talk")
                }
            } catch (e: Exception) {
                e.rethrowIfCancelled()
                logger.error("Failed to determine Push-to-Talk mode")
                logger.error(e)
                state.value = PushToTalkUiState.Unavailable
                return@launch
            }

            val url = try {
                val api =
                    createZentarixNetworkSdk().api5Service ?: error("API v5 service is not available")
                // A null response body makes the !! throw, which the catch below turns into
                // Unavailable.
                api.startVoiceMessage(cameraId, PushToTalkRequest(mode, "opus", 480)).executeAsync()!!.url
            } catch (e: Exception) {
                e.rethrowIfCancelled()
                logger.error("Failed to start voice message")
                logger.error(e)
                state.value = PushToTalkUiState.Unavailable
                return@launch
            }

            val fullMessageLengthInSeconds = try {
                withConnectedPlayer {
                    val voiceRecorder = VoiceMessageRecorder.create(
                        mode.toRecorderMode(),
                        8000,
                        1,
                        480,
                        logger,
                    )
                    voiceRecorder.setListener(object : VoiceMessageRecorder.Listener() {
                        override fun onStart() {
                            state.update { 
                                // Unavailable is kept once set, so late recorder callbacks cannot
                                // bring back Recording or Idle after a failure.
                                if (it is PushToTalkUiState.Unavailable) it
                                else PushToTalkUiState.Recording()
                            }
                        }

                        override fun onStop() {
                            state.update { 
                                if (it is PushToTalkUiState.Unavailable) it
                                else PushToTalkUiState.Idle
                            }
                        }
                    })

                    try {
                        // Stored before sendRecording so that cancelClicked can reach this
                        // recorder through stopRecording.
                        recorder = voiceRecorder
                        var lastProgress = 0
                        // When sendRecording returns, lastProgress holds the last reported
                        // progress, and that value is returned as the message length for
                        // analytics.
                        voiceRecorder.sendRecording(url, VoiceMessageRecorder.ProgressListener { progress ->
                            lastProgress = progress

                            // Progress is still stored above, but only message mode shows a
                            // countdown.
                            if (!voiceRecorder.isMessageMode) {
                                return@ProgressListener
                            }

                            state.update { currentState ->
                                when (currentState) {
                                    is PushToTalkUiState.Recording -> {
                                        // Recording.remainingSeconds holds maxDuration minus the
                                        // reported value, so it counts down; for example
                                        // maxDuration 30 and a reported 12 give 18.
                                        currentState.copy(remainingSeconds = voiceRecorder.maxDuration - progress)
                                    }
                                    else -> {
                                        currentState
                                    }
                                }
                            }
                        })
                        lastProgress
                    } finally {
                        // Runs on success, failure and cancellation, so a released recorder is
                        // never left in the field.
                        voiceRecorder.release()
                        recorder = null
                    }
                }
            } catch (e: Exception) {
                e.rethrowIfCancelled()
                logger.error("Failed to send voice message")
                logger.error(e)
                state.value = PushToTalkUiState.Unavailable
                // Failed goes out before Reset, so collectors see the failure before the screen is
                // reset.
                events.emit(UiState.Failed)
                events.emitWhenActive(UiState.Reset)
                return@launch
            }

            // Analytics are logged only after a successful send, and skipped when the holder is
            // empty.
            currentPlayerAnalytics()?.logPttCompleted(fullMessageLengthInSeconds)

            // Only half duplex reports Sent, because full duplex has already streamed the audio as
            // the user spoke.
            if (mode == PushToTalkMode.HALF_DUPLEX) {
                events.emit(UiState.Sent)
            }

            // Reset ends every successful session, whatever the mode.
            events.emitWhenActive(UiState.Reset)
        }
    }

    fun cancelClicked() {
        // Launched in viewModelScope, so the stop suspends off the caller and ends with the view
        // model.
        viewModelScope.launch {
            stopRecording()
        }
    }

    fun onSendClicked() {
        // Each call launches a separate session coroutine; this method does not cancel a session
        // that is already running.
        sendVoiceMessage()
    }

    fun onPlayerConnected() {
        playerConnected.value = true
    }

    fun onPlayerDisconnected() {
        playerConnected.value = false
    }

    companion object

    /**
     * Builds a PushToTalkViewModel from its four arguments for any requested class, casting the
     * result to T without checking.
     */
    class Factory(
        private val cameraId: String,
        private val camerasProvider: CamerasProvider,
        private val playerAnalyticsHolder: MutableValue<PlayerAnalytics?>,
        private val logger: Logger,
    ) : ViewModelProvider.Factory {
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PushToTalkViewModel(
                cameraId,
                camerasProvider,
                playerAnalyticsHolder,
                logger,
            ) as T
        }
    }
}
