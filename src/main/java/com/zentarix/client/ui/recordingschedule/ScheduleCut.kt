/*
 * Pairs a recording mode with a minute range whose end value is inclusive.
 */
package com.zentarix.client.ui.recordingschedule

import schedule.RecordingType

data class ScheduleCut(
    val mode: RecordingType,
    val fromMinutes: Int,
    val toMinutesInclusive: Int
)
