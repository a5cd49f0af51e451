/*
 * Maps each recording mode to its color resource and resolves it into a color int for the given
 * context.
 */
package com.zentarix.client.ui.recordingschedule

import android.content.Context
import androidx.core.content.ContextCompat
import com.zentarix.client.R
import schedule.RecordingType

fun RecordingType.modeColor(context: Context): Int {
    // The when has no else branch, so a new RecordingType value will not compile until it gets a
    // color here.
    val colorId = when (this) {
        RecordingType.OFF -> R.color.recording_mode_off
        RecordingType.DETECTION -> R.color.recording_mode_detection
        RecordingType.CONTINUOUS -> R.color.recording_mode_continuous
    }
    return ContextCompat.getColor(context, colorId)
}
