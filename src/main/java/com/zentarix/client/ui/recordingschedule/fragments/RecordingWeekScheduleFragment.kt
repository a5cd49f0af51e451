/*
 * Shows a camera's weekly recording schedule and lets the user pick days to reset. It switches
 * between a browsing mode and a day-selection mode. The fragment shares its view model with the
 * host activity. It observes schedule state, reset confirmation, errors and reset results, and
 * turns them into legend visibility, dialogs and a snackbar. Taps on the week grid either open one
 * day's schedule or toggle that day's check, depending on the mode. The options menu, long-press
 * and back button move between the two modes.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity
import com.zentarix.client.ui.recordingschedule.ScheduleResetResult
import com.zentarix.client.ui.recordingschedule.ScheduleState
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.WeekScheduleView
import com.zentarix.client.ui.recordingschedule.modeColor
import com.zentarix.client.ui.recordingschedule.weekDayShortTitleRes
import com.zentarix.client.utility.setMessageRes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import schedule.RecordingType
import schedule.Weekday
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.binding.ScheduleLegendBinding
import androidx.navigation.fragment.NavHostFragment

class RecordingWeekScheduleFragment : Fragment() {
    private var _binding: ScheduleLegendBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity rather than this fragment, so its state outlives this fragment's
     * view.
     */
    private val viewModel: RecordingWeeklyScheduleViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Created in setUpWeekSchedule, which must run before switchDisplayMode, because that method
     * uses this helper.
     */
    private lateinit var weekScheduleHelper: WeekScheduleView

    /**
     * Kept so each new emission can dismiss the dialog it replaces before showing another.
     */
    private var confirmDialog: Dialog? = null
    private var errorDialog: Dialog? = null

    /**
     * Drives the menu choice, grid click behaviour, back handling and legend visibility.
     */
    private var displayMode = DisplayMode.DISPLAY_WEEKLY

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ScheduleLegendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu resource depends on the mode; switchDisplayMode calls invalidateOptionsMenu so
        // this is rebuilt after a mode change.
        inflater.inflate(
            if (displayMode == DisplayMode.DISPLAY_WEEKLY) {
                R.menu.menu_week_schedule
            } else {
                R.menu.menu_week_schedule_reset
            },
            menu
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The first press enters reset mode. A later press resets the checked days, but only if at
        // least one is checked; otherwise nothing happens. The item is still reported as handled.
        if (item.itemId == R.id.reset) {
            if (displayMode == DisplayMode.DISPLAY_WEEKLY) {
                switchDisplayMode(DisplayMode.RESET_SCHEDULE)
            } else {
                if (weekScheduleHelper.isAnyChecked()) {
                    viewModel.resetSchedule(collectSelectedWeekDays())
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        setUpWeekSchedule()
        observeViewModel()

        // Starting in weekly mode also clears checks, hides the day selectors and restores the
        // default bar colours.
        switchDisplayMode(DisplayMode.DISPLAY_WEEKLY)

        // Tied to the view lifecycle. In weekly mode it disables itself and lets the activity
        // handle back normally. In reset mode back returns to weekly mode instead of leaving. Once
        // disabled, it stays disabled for this view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (displayMode == DisplayMode.DISPLAY_WEEKLY) {
                isEnabled = false
                requireActivity().onBackPressed()
            } else {
                switchDisplayMode(DisplayMode.DISPLAY_WEEKLY)
            }
        }
    }

    /**
     * Keeps only days whose check is true, e.g. {MONDAY=true, TUESDAY=false} yields [MONDAY].
     * Order follows the map's iteration order.
     */
    private fun collectSelectedWeekDays(): List<Weekday> =
        weekScheduleHelper.getDayChecks().filterValues { it }.keys.toList()

    private fun switchDisplayMode(mode: DisplayMode) {
        // Checks are cleared on every switch so a selection never carries over into the next
        // reset.
        weekScheduleHelper.clearChecks()
        weekScheduleHelper.setDaysVisible(mode != DisplayMode.DISPLAY_WEEKLY)

        val activity = requireActivity() as RecordingScheduleActivity
        activity.invalidateOptionsMenu()
        if (mode == DisplayMode.RESET_SCHEDULE) {
            activity.setStatusBarColorAttr(R.attr.colorOnPrimary)
            activity.setToolbarColorAttr(R.attr.colorPrimary)
        } else {
            activity.setStatusBarColorAttr(android.R.attr.statusBarColor)
            activity.resetToolbarColor()
        }

        // The new mode is passed explicitly because displayMode is only assigned on the next line.
        updateRecordOptions(viewModel.state.value, mode)

        displayMode = mode
    }

    private fun setUpWeekSchedule() {
        with(binding.scheduleItems) {
            weekScheduleHelper = WeekScheduleView(root)

            // In weekly mode a tap opens the day schedule, passing the weekday and the camera id
            // taken from this fragment's own arguments. In reset mode it flips that day's check.
            // getValue throws if the day is missing from the checks map.
            weekScheduleHelper.setOnTimeFrameClickListener {
                if (displayMode == DisplayMode.DISPLAY_WEEKLY) {
                    NavHostFragment.findNavController(this@RecordingWeekScheduleFragment).navigate(
                        R.id.dayScheduleFragment, bundleOf(
                            "weekday_key" to it,
                            "camera_id_key" to requireArguments().getString("camera_id_key")
                        )
                    )
                } else {
                    weekScheduleHelper.setDayChecked(
                        it,
                        !weekScheduleHelper.getDayChecks().getValue(it)
                    )
                }
            }
            // A long press is a shortcut into reset mode; it is ignored when already there.
            weekScheduleHelper.setOnTimeFrameLongClickListener {
                if (displayMode == DisplayMode.DISPLAY_WEEKLY) {
                    switchDisplayMode(DisplayMode.RESET_SCHEDULE)
                }
            }
        }

        binding.apply {
            // Colours each legend icon with its recording type's mode colour.
            setRecordTint(recordDisabled, RecordingType.OFF)
            setRecordTint(recordEvents, RecordingType.DETECTION)
            setRecordTint(recordContinuous, RecordingType.CONTINUOUS)
        }
    }

    private fun observeViewModel() {
        // States other than ScheduleAvailable are ignored, so the grid keeps whatever it last
        // showed.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is ScheduleState.ScheduleAvailable) {
                updateRecordOptions(state, displayMode)

                weekScheduleHelper.setSchedule(state.schedule)
            }
        }
        viewModel.resetConfirmationRequired.observe(viewLifecycleOwner) { confirm ->
            confirmDialog?.dismiss()

            // Any emission first dismisses the previous dialog; only true shows a new one. Because
            // the dialog is not cancelable, its single button, which accepts the confirmation, is
            // the way out.
            if (confirm != true) return@observe

            confirmDialog = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.recording_schedule_change_schedule_lost_title)
                setMessageRes(R.string.description_template_calendar_schedule_reset_dialog)
                setNegativeButton(R.string.calendar_schedule_reset_dialog_positive_button) { _, _ ->
                    viewModel.acceptResetConfirmation()
                }
                setCancelable(false)
            }.show()
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            errorDialog?.dismiss()

            // A null error only dismisses the old dialog. Retry repeats the reset with the days
            // currently checked. Dismissal by any button calls clearError.
            if (error == null) return@observe

            errorDialog = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.server_error_dialog_title)
                setMessage(R.string.server_error_dialog_text)
                setPositiveButton(R.string.button_caption_retry) { _, _ ->
                    viewModel.resetSchedule(collectSelectedWeekDays())
                }
                setNegativeButton(R.string.button_caption_close, null)
                setOnDismissListener { viewModel.clearError() }
            }.show()
        }
        viewModel.resetResult.observe(viewLifecycleOwner) { result ->
            if (result is ScheduleResetResult.ScheduleResetSucceed) {
                // The reset days' short titles are joined with joinToString's default ", "
                // separator into one message.
                val resetText = getString(
                    R.string.recording_schedule_reset_text,
                    result.days.joinToString { weekDay ->
                        getString(weekDay.weekDayShortTitleRes())
                    }
                )
                // Shown for 4000 ms, matching the delay below. The action asks the view model to
                // undo the reset.
                Snackbar.make(requireView(), resetText, 4000).apply {
                    setAction(R.string.recording_schedule_reset_cancel) {
                        viewModel.undoResetSchedule()
                    }
                    show()
                }

                switchDisplayMode(DisplayMode.DISPLAY_WEEKLY)

                /** Clear reset event */
                lifecycleScope.launch {
                    delay(4000L)
                    viewModel.clearResetResult()
                }
            }
        }
    }

    private fun updateRecordOptions(
        state: ScheduleState?,
        mode: DisplayMode
    ) {
        // A null or unavailable state leaves the legend unchanged.
        if (state !is ScheduleState.ScheduleAvailable) return

        // Legend entries are visible only in weekly mode, and each only when its recording type is
        // in availableModes.
        val isDisplayMode = mode == DisplayMode.DISPLAY_WEEKLY

        binding.apply {
            state.availableModes.let { modes ->
                recordEvents.isVisible =
                    isDisplayMode && RecordingType.DETECTION in modes
                recordContinuous.isVisible =
                    isDisplayMode && RecordingType.CONTINUOUS in modes
                recordDisabled.isVisible =
                    isDisplayMode && RecordingType.OFF in modes
            }
        }
    }

    private fun setRecordTint(view: TextView, type: RecordingType) {
        TextViewCompat.setCompoundDrawableTintList(
            view,
            ColorStateList.valueOf(type.modeColor(view.context))
        )
    }

    private enum class DisplayMode {
        DISPLAY_WEEKLY,
        RESET_SCHEDULE
    }
}
