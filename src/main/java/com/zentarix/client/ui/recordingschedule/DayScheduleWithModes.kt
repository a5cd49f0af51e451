/*
 * Pairs the recording modes on offer with one day's list of schedule cuts.
 */
package com.zentarix.client.ui.recordingschedule

import schedule.RecordingType

data class DayScheduleWithModes(
  val availableModes: List<RecordingType>,
  val daySchedule: List<ScheduleCut>
)
