/*
 * Lets the user copy one weekday's recording time frames onto other weekdays they check. The
 * source day comes from the fragment arguments and is shown with its time frames, and it is
 * disabled in the week grid so it cannot be picked as a target. The copy button is enabled only
 * while at least one day is checked. Pressing it starts a copy job on the view model, shows a
 * progress dialog until the job ends, and then offers a retry on failure, stays silent on
 * cancellation, or shows a snackbar and returns to the week schedule on success.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleState
import com.zentarix.client.ui.recordingschedule.WeekScheduleView
import com.zentarix.client.ui.recordingschedule.weekDayShortTitleRes
import com.zentarix.client.ui.recordingschedule.toTimeFrameView
import com.zentarix.client.utility.setMessageRes
import dialog.AlertDialogBuilder
import app.ui.binding.CopyScheduleBinding
import androidx.navigation.fragment.findNavController
import java.util.concurrent.CancellationException

class RecordingScheduleCopyingFragment : Fragment() {
	private var _binding: CopyScheduleBinding? = null
	/**
	 * Usable only between onCreateView and onDestroyView; reading it outside that window throws.
	 */
	private val binding get() = _binding!!

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	) = CopyScheduleBinding.inflate(inflater, container, false).also {
		_binding = it
	}.root

	override fun onDestroyView() {
		super.onDestroyView()
		// Releases the destroyed view hierarchy so the fragment does not keep it alive.
		_binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Shared with the hosting activity
		val viewModelRecording: RecordingWeeklyScheduleViewModel by viewModels({ requireActivity() })

		// The argument is required: a missing bundle or a missing or wrong value throws here.
		val copyFromDay =
			requireArguments().getSerializable("weekday_key") as WeekDay

		val scheduleView = WeekScheduleView(binding.scheduleItems.root)
		scheduleView.setDaysVisible(true)
		scheduleView.setDayEnabled(copyFromDay, false)
		scheduleView.setOnTimeFrameClickListener { weekDayOfTimeFrame ->
			if (weekDayOfTimeFrame != copyFromDay) {
				// Clicking a time frame toggles its day's check; getValue throws if that day is
				// absent from the map.
				val checked = !scheduleView.getDayChecks().getValue(weekDayOfTimeFrame)
				scheduleView.setDayChecked(weekDayOfTimeFrame, checked)
			}
		}
		// Every check change recomputes the button state, so it stays disabled when no day is
		// checked.
		scheduleView.setOnDayCheckedListener { _, _ ->
			binding.copyButton.isEnabled = scheduleView.isAnyChecked()
		}

		with(binding) {
			copyFromDayLabel.text = getString(copyFromDay.weekDayShortTitleRes())
			copyButton.isEnabled = false
			copyButton.setOnClickListener {

				// Keeps only the checked days, e.g. {MON=true, TUE=false, WED=true} gives [MON,
				// WED].
				val checkedDays = scheduleView.getDayChecks().filter { it.value }.keys.toList()
				val job = viewModelRecording.copySchedule(copyFromDay, checkedDays)

				val progressDialog = AlertDialogBuilder(requireContext()).apply {
					setMessageRes(R.string.recordingSchedule_copySchedule_progressDialog_text)
					setNegativeButton(R.string.cancel) { _, _ -> job.cancel() }
					// The dialog closes only through cancelling the job or through job completion.
					setCancelable(false)
				}.show()

				job.invokeOnCompletion { error ->
					progressDialog.dismiss()

					if (error != null) {
						// A copy cancelled from the progress dialog ends without an error dialog.
						if (error is CancellationException) return@invokeOnCompletion

						AlertDialogBuilder(requireContext()).apply {
							setTitle(R.string.dialog_title_error)
							setMessage(R.string.error_network)
							// Retry replays the click, which recomputes the checked days and
							// starts a new job.
							setPositiveButton(R.string.tryAgain) { _, _ ->
								binding.copyButton.performClick()
							}
							setNegativeButton(R.string.close, null)
						}.show()
					} else {
						val message = getString(
							R.string.recordingSchedule_copySchedule_success_snackbarText,
							checkedDays.joinToString {
								getString(it.weekDayShortTitleRes())
							}
						)
						Snackbar
							.make(requireView(), message, 4000)
							.show()
						// Pops back to the week schedule screen and keeps that screen on the
						// stack.
						findNavController().popBackStack(R.id.weekScheduleFragment, false)
					}
				}
			}
		}

		viewModelRecording.state.observe(viewLifecycleOwner, Observer {
			if (it is ScheduleState.ScheduleAvailable) {
				// Only the available state fills the views; getValue throws if the schedule has no
				// entry for the source day.
				val timeFrames = it.schedule.getValue(copyFromDay)
				timeFrames.forEach { timeFrame ->
					binding.copyFromTimeFrame.addSelection(timeFrame.toTimeFrameView(requireContext()))
				}
				scheduleView.setSchedule(it.schedule)
			}
		})
	}
}
