/*
 * Maps each WeekDay to its full or abbreviated title string resource, and turns a ScheduleCut into
 * a TimeFrameView selection coloured by its recording mode.
 */
package com.zentarix.client.ui.recordingschedule

import android.content.Context
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.simpleui.views.TimeFrameView

/**
 * There is no else branch, so a new WeekDay value fails compilation here until it is mapped.
 */
fun WeekDay.weekDayTitleRes() = when (this) {
  WeekDay.MON -> ResourceIds.monday
  WeekDay.TUE -> ResourceIds.tuesday
  WeekDay.WED -> ResourceIds.wednesday
  WeekDay.THU -> ResourceIds.thursday
  WeekDay.FRI -> ResourceIds.friday
  WeekDay.SAT -> ResourceIds.saturday
  WeekDay.SUN -> ResourceIds.sunday
}

fun WeekDay.weekDayShortTitleRes() = when (this) {
  WeekDay.MON -> ResourceIds.monday_abbr
  WeekDay.TUE -> ResourceIds.tuesday_abbr
  WeekDay.WED -> ResourceIds.wednesday_abbr
  WeekDay.THU -> ResourceIds.thursday_abbr
  WeekDay.FRI -> ResourceIds.friday_abbr
  WeekDay.SAT -> ResourceIds.saturday_abbr
  WeekDay.SUN -> ResourceIds.sunday_abbr
}

/**
 * The minute bounds pass through unchanged; the colour comes from the cut's mode.
 */
fun ScheduleCut.toTimeFrameView(context: Context) =
  TimeFrameView.Selection(
      mode.modeColor(context),
      fromMinutes,
      toMinutesInclusive,
      mode
  )
