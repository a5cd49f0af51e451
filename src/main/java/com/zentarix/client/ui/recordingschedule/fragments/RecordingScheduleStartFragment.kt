/*
 * Shows a start screen that only inflates its layout resource.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import androidx.fragment.app.Fragment
import com.zentarix.client.R

class RecordingScheduleStartFragment: Fragment(R.layout.fragment_recording_schedule_start)
