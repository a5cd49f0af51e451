/*
 * A fragment that only inflates the recording_start layout and has no logic.
 */
package com.zentarix.client.ui.archiverecording.fragments

import androidx.fragment.app.Fragment
import com.zentarix.client.R

class ArchiveRecordingStartFragment : Fragment(R.layout.recording_start)
