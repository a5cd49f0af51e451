/*
 * Drives the weekly recording schedule screen for one camera. On creation it fetches the schedule
 * state once, then follows the schedule's state flow, and turns each entry into local start and
 * end minutes for display. Reset saves the current schedule and then writes one all-day detection
 * entry to the chosen days; undo writes the saved schedule back. Reset and undo share one job
 * slot, so starting either cancels the other, and they report progress, result and error through
 * one async holder. Auto-update is enabled on creation and disabled in onCleared.
 */
package com.zentarix.client.ui.recordingschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.archive.AutoUpdateController
import app.archive.CameraRecordingSchedule
import logging.Logger
import app.ui.common.MutableAsyncLiveData
import dates.DateFormats

import com.zentarix.client.common.model.RecordingScheduleState
import schedule.RecordingType
import com.zentarix.client.common.model.ScheduleEntry
import schedule.Weekday
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError

import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.math.min

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RecordingWeeklyScheduleViewModel(private val cameraId: String) : ViewModel(), KoinComponent {

    private val cameraRecordingSchedule: CameraRecordingSchedule by inject()

    private val cameraRepository: CamerasProvider by inject()

    private val logger: Logger by inject()

    private val autoUpdateController: AutoUpdateController by inject()

    private val stateLive = MutableLiveData<ScheduleState>()
    val state: LiveData<ScheduleState> = stateLive

    /**
     * Holds the latest reset or undo job; each new request cancels it first.
     */
    private var scheduleJob: Job? = null
    /**
     * Filled by resetSchedule before it writes anything; undoResetSchedule requires it to be
     * non-null. Nothing in this class clears it.
     */
    private var savedSchedule: Map<Weekday, List<ScheduleEntry>>? = null

    /**
     * Shared by reset and undo, so progress, result and error always come from whichever of the
     * two ran last.
     */
    private val resetLiveData = MutableAsyncLiveData<ScheduleResetResult?>()

    val progress: LiveData<Boolean> = resetLiveData.progress
    val resetResult: LiveData<ScheduleResetResult?> = resetLiveData.value
    val error: LiveData<NetworkError> = resetLiveData.error

    // True while the screen has to ask the user to confirm a reset; accepting clears it.
    private val resetConfirmationLive = MutableLiveData(false)
    val resetConfirmationRequired: LiveData<Boolean> = resetConfirmationLive

    fun acceptResetConfirmation() {
        resetConfirmationLive.value = false
    }

    /**
     * Cancellation is only logged. Any other failure is also published as the error: a
     * NetworkError is kept as it is, and anything else is wrapped in ExceptionError.
     */
    private val errorHandler = CoroutineExceptionHandler { _, exception ->
        if (exception !is CancellationException) {
            resetLiveData.setError(exception as? NetworkError ?: ExceptionError(exception))
        }
        logger.logException(exception)
    }

    /**
     * The one-shot load and the flow collection are separate coroutines, and both write stateLive,
     * so whichever finishes later sets the shown state.
     */
    init {
        loadScreenDataInitially()
        viewModelScope.launch {
            cameraRecordingSchedule.getCameraArchiveModeAsStateFlow(cameraId).collectLatest {
                stateLive.value = it.toViewState()
            }
        }
        autoUpdateController.setAutoUpdateEnabled(cameraId)
    }

    private fun RecordingScheduleState.toViewState(): ScheduleState {
        return when (this) {
            is RecordingScheduleState.Unavailable -> ScheduleState.ScheduleError
            is RecordingScheduleState.RecordingScheduleEntity -> ScheduleState.ScheduleAvailable(
                recordingTypes,
                schedule.mapValues { (_, schedule) ->
                    schedule.toScheduleCuts(TimeZone.getDefault())
                }
            )
        }
    }

    // Rounds to the nearest whole minute; half a minute or more rounds up.
    private fun roundToMinute(timeMillis: Long): Long {
        // For example, 90_000 ms leaves a remainder of 30_000, which is not below half a minute,
        // so it rounds up to 120_000; 89_999 rounds down to 60_000. Negative input gives a
        // negative remainder, so it is truncated toward zero.
        val thirtySeconds = TimeUnit.SECONDS.toMillis(30L)
        val oneMinute = TimeUnit.MINUTES.toMillis(1L)
        val millisMod = timeMillis % oneMinute
        val millisMinutesOnly = timeMillis / oneMinute * oneMinute
        return if (millisMod == 0L || millisMod < thirtySeconds) {
            millisMinutesOnly
        } else {
            millisMinutesOnly + TimeUnit.MINUTES.toMillis(1L)
        }
    }

    /**
     * Each entry is converted to local time, rounded, then expressed in whole minutes. If an end
     * rounds to 86_400_000 ms, which is 1440 minutes, it is capped at 1439.
     */
    private fun Iterable<ScheduleEntry>.toScheduleCuts(timeZone: TimeZone) = map {
        ScheduleCut(
            mode = it.mode,
            fromMinutes = TimeUnit.MILLISECONDS.toMinutes(roundToMinute(it.fromMillis.toLocal(timeZone))).toInt(),
            // The end never goes past the last minute of the day.
            toMinutesInclusive = min(
                TimeUnit.DAYS.toMinutes(1L).toInt() - 1,
                TimeUnit.MILLISECONDS.toMinutes(roundToMinute(it.toMillisInclusive.toLocal(timeZone))).toInt()
            )
        )
    }

    private fun Long.toLocal(timeZone: TimeZone): Long {
        return DateFormats.toLocalMillis(this, timeZone)
    }

    /**
     * Called from init while stateLive is still empty, so the first branch applies there.
     */
    private fun loadScreenDataInitially() {
        if (stateLive.value == null || cameraRepository.getCameraValue(cameraId) == null) {
            stateLive.value = ScheduleState.ScheduleLoading
        } else {
            stateLive.value = ScheduleState.ScheduleSaving
        }
        viewModelScope.launch {
            try {
                // A NetworkError leaves the screen Idle instead of showing an error.
                stateLive.value = cameraRecordingSchedule.getCameraRecordingScheduleState(cameraId).toViewState()
            } catch (e: NetworkError) {
                stateLive.value = ScheduleState.ScheduleIdle
            }
        }
    }

    /**
     * Failures here are only logged and never reach the error LiveData. The returned Job lets the
     * caller wait for the copy or cancel it.
     */
    fun copySchedule(from: Weekday, to: List<Weekday>): Job = viewModelScope.launch(CoroutineExceptionHandler { _, ex ->
        logger.logException(ex)
    }) {
        cameraRecordingSchedule.copySchedule(cameraId, from, to)
    }

    fun resetSchedule(forDays: List<Weekday>) {
        scheduleJob?.cancel()
        scheduleJob = viewModelScope.launch(errorHandler) {
            resetLiveData.setProgress(true)
            try {
                // If the state is Unavailable, the cast throws ClassCastException. errorHandler
                // then reports it as an ExceptionError, and nothing has been written.
                savedSchedule =
                    (cameraRecordingSchedule.getCameraRecordingScheduleState(cameraId) as RecordingScheduleState.RecordingScheduleEntity).schedule
                // The replacement is one DETECTION entry spanning offset 0 to one day minus 1 ms,
                // each passed through DateFormats.toTimestamp in the default time zone.
                val resetSchedule = listOf(
                    ScheduleEntry(
                        DateFormats.toTimestamp(0L, TimeZone.getDefault()),
                        DateFormats.toTimestamp(TimeUnit.DAYS.toMillis(1L) - 1, TimeZone.getDefault()),
                        RecordingType.DETECTION
                    )
                )
                cameraRecordingSchedule.setCameraRecordingSchedule(cameraId, forDays, resetSchedule)
                resetLiveData.setValue(ScheduleResetResult.ScheduleResetSucceed(forDays))
            } finally {
                // Runs on success, failure and cancellation alike, so progress never stays true.
                resetLiveData.setProgress(false)
            }
        }
    }

    fun undoResetSchedule() {
        // Calling undo before any reset throws IllegalStateException right away, before any job
        // starts.
        checkNotNull(savedSchedule) { "no schedule reset done to undo it" }
        scheduleJob?.cancel()
        scheduleJob = viewModelScope.launch(errorHandler) {
            resetLiveData.setProgress(true)
            try {
                // Writes back the whole saved map, covering every saved day and not only the days
                // that were reset.
                cameraRecordingSchedule.setCameraRecordingSchedule(cameraId, savedSchedule!!)
                resetLiveData.setValue(ScheduleResetResult.ScheduleResetPending)
            } finally {
                resetLiveData.setProgress(false)
            }
        }
    }

    fun clearError() {
        resetLiveData.setError(null)
    }

    fun clearResetResult() {
        resetLiveData.setValue(null)
    }

    fun cancelScheduleJob() {
        // Progress still goes back to false through the job's finally block.
        scheduleJob?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the enable call in init.
        autoUpdateController.setAutoUpdateDisabled(cameraId)
    }

}
