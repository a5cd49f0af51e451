/*
 * Shows one weekday's recording schedule for a camera and writes changes for that day through the
 * injected CameraRecordingSchedule. The day's cuts come from a shared ScheduleState LiveData,
 * narrowed to this weekday. Writes turn minute-based cuts into millisecond ScheduleEntry values in
 * the default time zone. Adding a cut only logs its failures. Resetting the day reports through
 * savingState, whose progress, error and value streams the UI observes and clears with triggerSave
 * and resetSave.
 */
package com.zentarix.client.ui.recordingschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.archive.CameraRecordingSchedule
import dates.DateFormats.toTimestamp as toZeroTimeStamp
import app.ui.common.MutableAsyncLiveData
import logging.Logger
import schedule.RecordingType
import com.zentarix.client.common.model.ScheduleEntry
import com.zentarix.client.common.model.WeekDay
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RecordingDayScheduleViewModel(
  private val cameraId: String,
  private val weekDay: WeekDay,
  liveData: LiveData<ScheduleState>
) : ViewModel(),
    KoinComponent {

  companion object {
    /**
     * 1439: the 1440 minutes of a day minus one, the value a cut ending at the day's final minute
     * carries.
     */
    private val LAST_MINUTE_OF_DAY = TimeUnit.DAYS.toMinutes(1).toInt() - 1
  }

  private val scheduleRepository: CameraRecordingSchedule by inject()

  private val logger: Logger by inject()

  /**
   * Used only by addScheduleCut, so its failures are logged and never reach saveError.
   */
  private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
    logger.logError(exception)
  }

  /**
   * Emits null for any state other than ScheduleAvailable; getValue throws if the available
   * schedule has no entry for this weekDay.
   */
  val scheduleLiveData: LiveData<DayScheduleWithModes?> = liveData.map { state ->
    (state as? ScheduleState.ScheduleAvailable)?.run {
      DayScheduleWithModes(
          availableModes = availableModes,
          daySchedule = schedule.getValue(weekDay)
      )
    }
  }

  private val savingState = MutableAsyncLiveData<Unit?>()

  val saveProgress: LiveData<Boolean> = savingState.progress

  val saveError: LiveData<NetworkError> = savingState.error

  val saveResult: LiveData<Unit?> = savingState.value

  fun addScheduleCut(newCut: ScheduleCut) = viewModelScope.launch(exceptionHandler) {
    val cutDurationRange = newCut.toMillisRange(TimeZone.getDefault())
    scheduleRepository.addToCameraRecordingSchedule(
        cameraId = cameraId,
        weekDay = weekDay,
        newScheduleEntity = cutDurationRange
    )
  }

  private var scheduleJob: Job? = null

  fun resetDaySchedule() {
    scheduleJob?.cancel()

    scheduleJob = viewModelScope.launch {
      savingState.setProgress(true)
      try {
        val timeZoneOfDay = TimeZone.getDefault()

        scheduleRepository.addToCameraRecordingSchedule(
            cameraId = cameraId,
            weekDay = weekDay,
            newScheduleEntity = ScheduleEntry(
                fromMillis = toZeroTimeStamp(0L, timeZoneOfDay),
                toMillisInclusive = toZeroTimeStamp(
                    TimeUnit.DAYS.toMillis(1) - 1L,
                    timeZoneOfDay
                ),
                mode = RecordingType.DETECTION
            )
        )

        savingState.setValue(Unit)
      } catch (exception: Exception) {
        // Cancellation is not reported as an error. The finally block clears progress unless a newer reset replaced this job.
        if (exception !is CancellationException) {
          savingState.setError(exception as? NetworkError ?: ExceptionError(exception))
        }
      } finally {
        val job = coroutineContext[Job]
        // A cancelled job that is still the current scheduleJob, as after cancelScheduleJob,
        // clears progress itself. A job superseded by a newer reset leaves progress to that reset.
        if (job?.isCancelled != true || scheduleJob === job) {
          savingState.setProgress(false)
        }
      }
    }
  }

  private fun ScheduleCut.toMillisRange(timeZoneOfDay: TimeZone): ScheduleEntry {
    // Example: a cut of 600 to 839 starts at the converted 600 minutes and ends 1000 ms before the
    // converted 839 minutes. A cut ending at 1439 instead ends at the converted 86,399,999 ms.
    val startCut = toZeroTimeStamp(TimeUnit.MINUTES.toMillis(fromMinutes.toLong()), timeZoneOfDay)
    val endCut =
      toZeroTimeStamp(TimeUnit.MINUTES.toMillis(toMinutesInclusive.toLong()), timeZoneOfDay)

    return ScheduleEntry(
        fromMillis = startCut,
        toMillisInclusive = if (toMinutesInclusive == LAST_MINUTE_OF_DAY) {
          toZeroTimeStamp(TimeUnit.DAYS.toMillis(1) - 1L, timeZoneOfDay)
        } else {
          endCut - TimeUnit.SECONDS.toMillis(1)
        },
        mode = mode
    )
  }

  fun cancelScheduleJob() {
    scheduleJob?.cancel()
  }

  fun triggerSave() {
    // Only clears the stored error; no saving work starts here.
    savingState.setError(null)
  }

  fun resetSave() {
    savingState.setValue(null)
  }
}
