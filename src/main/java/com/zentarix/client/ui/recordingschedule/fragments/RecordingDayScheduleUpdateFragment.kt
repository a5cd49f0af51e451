/*
 * A screen for editing one weekday of a camera's recording schedule: the user picks a start time,
 * an end time and a recording mode, then saves that interval as a cut through the day view model.
 * The interval can be typed with time pickers or loaded by tapping an existing selection on the
 * timeline view. The view model's schedule, save-progress, error and result LiveData drive
 * dialogs, a snackbar and a private ViewState. setUiState maps that state onto button, message and
 * progress visibility. Back presses and the copy-to-other-days button both check hasChanges and
 * isFormComplete first, then offer save, discard or cancel before navigating.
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
import android.widget.RadioButton
import androidx.activity.addCallback
import androidx.core.text.HtmlCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.R
import com.zentarix.client.simpleui.views.TimeFrameView
import com.zentarix.client.ui.recordingschedule.RecordingDayScheduleViewModel
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleCut
import com.zentarix.client.ui.recordingschedule.modeColor
import com.zentarix.client.ui.recordingschedule.toTimeFrameView
import com.zentarix.client.ui.recordingschedule.weekDayTitleRes
import com.zentarix.client.utility.setMessageResCompact
import schedule.RecordingType as RecordingScheduleModeEntity
import com.zentarix.client.common.model.WeekDay
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import app.ui.binding.TimeIntervalEditorBinding

/**
 * Needs arguments holding a camera id string under CAMERA_ID_KEY and a serializable WeekDay under
 * WEEK_DAY_KEY; both are read lazily, so they must be set before the view model or week day is
 * first used.
 */
class RecordingDayScheduleUpdateFragment : Fragment() {

    companion object {
        private const val CAMERA_ID_KEY = "camera_id_key"
        private const val WEEK_DAY_KEY = "weekday_key"
    }

    /**
     * Throws if the arguments are missing, and the cast fails if the value stored is not a
     * WeekDay.
     */
    private val weekDay: WeekDay by lazy { requireArguments().getSerializable(WEEK_DAY_KEY) as WeekDay }
    /**
     * The custom factory lets the day view model take constructor arguments. It is scoped to this
     * fragment, while the weekly view model is scoped to the activity, so the day screen works on
     * the state that the activity-wide weekly model holds.
     */
    private val viewModel: RecordingDayScheduleViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val cameraId = requireArguments().getString(CAMERA_ID_KEY)!!
                val scheduleViewModel: RecordingWeeklyScheduleViewModel by viewModels(ownerProducer = { requireActivity() })
                return RecordingDayScheduleViewModel(
                    cameraId,
                    weekDay,
                    scheduleViewModel.state
                ) as T
            }
        })[RecordingDayScheduleViewModel::class.java]
    }
    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws if it is used
     * outside that span.
     */
    private var binding: TimeIntervalEditorBinding? = null
    private val requireBinding get() = binding!!
    /**
     * True only while a timeline tap checks a radio button from code, so the radio group listener
     * skips its own state update.
     */
    private var selectionInProgress: Boolean = false

    /**
     * Screen modes set through setUiState; ApplySuccess carries the saved cut so the success
     * message can show it.
     */
    private sealed class ViewState {
        object InitialState : ViewState()
        object IdleState : ViewState()
        object LoadingState : ViewState()
        object EditingState : ViewState()
        data class ApplySuccess(val cut: ScheduleCut) : ViewState()
        object ErrorState : ViewState()
    }

    /**
     * Minutes of the day are formatted and parsed as epoch milliseconds, so the zone must add no
     * offset. For example, 90 minutes is 5400000 ms, which shows as 01:30.
     */
    private val timeFormat: SimpleDateFormat =
        SimpleDateFormat("HH:mm", Locale.getDefault()).also {
            it.timeZone = TimeZone.getTimeZone("GMT:0")
        }

    /**
     * Holds the last state passed to setUiState; the schedule observer reads it to avoid replacing
     * a message state.
     */
    private var uiState: ViewState = ViewState.InitialState

    /**
     * Called only because onViewCreated calls setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.recording_schedule_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimeIntervalEditorBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Clearing the day's schedule always needs confirmation; resetDaySchedule runs only from
        // the positive button.
        if (item.itemId == R.id.delete) {
            val deleteAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.delete_title)
                setMessage(
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.delete_message,
                            getString(weekDay.weekDayTitleRes())
                        ), 0
                    )
                )
                setPositiveButton(R.string.delete) { _, _ ->
                    viewModel.resetDaySchedule()
                }
                setNegativeButton(R.string.cancel, null)
            }
            deleteAlertDialogBuilder.show()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // setupListeners runs before the observers because it puts the screen into InitialState
        // and builds the listeners that the schedule updates rely on.
        setupListeners()
        observeViewModel()
        // Tied to viewLifecycleOwner, so the callback is removed with the view. With nothing
        // entered, or with a complete interval that already exists in the day, back pops straight
        // away.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            val navController = findNavController()
            if (hasChanges()) {
                // Save pops the back stack only after the cut is stored. If the save fails, the
                // default onError shows ErrorState and the user stays on the screen.
                if (isFormComplete()) {
                    val confirmationAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
                        .apply {
                            setMessage(R.string.recording_schedule_save_message)
                            setPositiveButton(R.string.save) { _, _ ->
                                applyChanges(onSuccess = {
                                    navController.popBackStack()
                                })
                            }
                            setNeutralButton(R.string.discard) { _, _ ->
                                navController.popBackStack()
                            }
                            setNegativeButton(R.string.cancel, null)
                            // The user must choose save, discard or cancel; tapping outside the
                            // dialog does nothing.
                            setCancelable(false)
                        }
                    confirmationAlertDialogBuilder.show()
                } else {
                    val confirmationAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
                        .apply {
                            setTitle(R.string.recording_schedule_incomplete_title)
                            setMessage(R.string.recording_schedule_incomplete_message)
                            setPositiveButton(R.string.recording_schedule_incomplete_discard) { _, _ ->
                                navController.popBackStack()
                            }
                            setNegativeButton(R.string.cancel, null)
                        }
                    confirmationAlertDialogBuilder.show()
                }
            } else {
                navController.popBackStack()
            }
        }
    }

    private fun observeViewModel() {
        // Each emission shows the radio buttons for the modes the schedule allows and adds every
        // existing cut of the day to the timeline.
        viewModel.scheduleLiveData.observe(viewLifecycleOwner) { state ->
            if (state == null) {
                return@observe
            }

            state.availableModes.forEach {
                radioButtonOf(it).visibility = View.VISIBLE
            }
            state.daySchedule.forEach {
                requireBinding.timeFrame.addSelection(it.toTimeFrameView(requireContext()))
            }
            // While an error, success or loading message is shown, a schedule update must not
            // switch the screen back to Idle or Editing.
            if (uiState::class !in messageStateClasses) {
                updateStateFromSelection()
            }
        }

        // Captured by the observer lambda, so the previous saving dialog is dismissed before each
        // new value; at most one dialog from this observer is open at a time.
        var loadingDialogHolder: Dialog? = null
        viewModel.saveProgress.observe(viewLifecycleOwner) { isSaving ->
            loadingDialogHolder?.dismiss()
            if (!isSaving) {
                return@observe
            }

            val loadingDialogBuilder = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.saving_title)
                setMessageResCompact(R.string.recording_schedule_saving_message)
                // The saving dialog cannot be dismissed by tapping outside; cancel_saving is its
                // only way out besides the next saveProgress value.
                setNegativeButton(R.string.cancel_saving) { _, _ ->
                    viewModel.cancelScheduleJob()
                }
                setCancelable(false)
            }

            loadingDialogHolder = loadingDialogBuilder.show()
        }

        // A null value means no pending error and is ignored.
        viewModel.saveError.observe(viewLifecycleOwner) { throwable ->
            if (throwable == null) {
                return@observe
            }

            val errorAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.error_title)
                setMessage(R.string.error_message)
                setPositiveButton(R.string.try_again) { _, _ ->
                    viewModel.resetDaySchedule()
                }

                setNegativeButton(R.string.cancel, null)

                setOnCancelListener {
                    viewModel.resetSave()
                }
                // However the dialog closes, the error is cleared, so it is not shown again when
                // the screen's view is made again.
                setOnDismissListener { viewModel.triggerSave() }
            }
            errorAlertDialogBuilder.show()
        }
        // A non-null value reports a finished save: it shows a snackbar naming the weekday and
        // clears the form for a new interval.
        viewModel.saveResult.observe(viewLifecycleOwner) { isSuccess ->
            if (isSuccess == null) {
                return@observe
            }

            val snackbarText = getString(
                R.string.saved,
                getString(weekDay.weekDayTitleRes())
            )
            Snackbar.make(
                requireView(),
                snackbarText,
                4000
            ).show()
            setUiState(ViewState.InitialState)
            lifecycleScope.launch {
                // The wait matches the 4000 ms Snackbar duration. Clearing the result then keeps
                // LiveData from delivering the success again to an observer attached later.
                delay(4000L)
                viewModel.resetSave()
            }
        }
    }

    /**
     * Exhaustive over the three modes, so adding a mode forces this when to be updated.
     */
    private fun getModeName(mode: RecordingScheduleModeEntity): String {
        return getString(
            when (mode) {
                RecordingScheduleModeEntity.OFF -> R.string.recording_off
                RecordingScheduleModeEntity.CONTINUOUS -> R.string.recording_continuous
                RecordingScheduleModeEntity.DETECTION -> R.string.recording_events
            }
        )
    }

    /**
     * Every mode maps to one radio button of the layout; the schedule observer and timeline taps
     * rely on this.
     */
    private fun radioButtonOf(mode: RecordingScheduleModeEntity): RadioButton =
        when (mode) {
            RecordingScheduleModeEntity.OFF -> requireBinding.disabledRadioButton
            RecordingScheduleModeEntity.CONTINUOUS -> requireBinding.continuousRadioButton
            RecordingScheduleModeEntity.DETECTION -> requireBinding.recordEventsRadioButton
        }

    /**
     * Throws for any id other than the three mode buttons, including View.NO_ID. Callers must make
     * sure a button is checked.
     */
    private fun getModeFromId(id: Int): RecordingScheduleModeEntity =
        when (id) {
            requireBinding.disabledRadioButton.id -> RecordingScheduleModeEntity.OFF
            requireBinding.recordEventsRadioButton.id -> RecordingScheduleModeEntity.DETECTION
            requireBinding.continuousRadioButton.id -> RecordingScheduleModeEntity.CONTINUOUS
            else -> throw IllegalStateException("unknown button $id")
        }

    /**
     * Editing, the only state that enables the apply button, needs both times, a mode, and a cut
     * that is not already in the day.
     */
    private fun updateStateFromSelection() {
        if (isFormComplete() && !isCutDuplicate()) {
            setUiState(ViewState.EditingState)
        } else {
            setUiState(ViewState.IdleState)
        }
    }

    /**
     * Compared by class because ApplySuccess is a data class with a payload, so instance equality
     * would not match it.
     */
    private val messageStateClasses = setOf(
        ViewState.ErrorState::class,
        ViewState.ApplySuccess::class,
        ViewState.LoadingState::class
    )

    /**
     * Maps a state onto the whole screen, and clears the form when entering InitialState or
     * ApplySuccess.
     */
    private fun setUiState(newState: ViewState) {
        fun applyStateViews() {
            requireBinding.progressView.visibility =
                if (newState is ViewState.LoadingState) View.VISIBLE else View.GONE
            requireBinding.successImage.visibility =
                if (newState is ViewState.ApplySuccess) View.VISIBLE else View.GONE
            requireBinding.errorImage.visibility =
                if (newState is ViewState.ErrorState) View.VISIBLE else View.GONE
            // Shown only for Error, ApplySuccess and Loading; the other states hide the message
            // area.
            requireBinding.messagesFlow.visibility =
                if (newState::class !in messageStateClasses) View.GONE else View.VISIBLE
        }

        // Success and the initial state start a new interval: both times go back to their
        // placeholders, no mode is checked and the timeline highlight is removed.
        if (newState is ViewState.ApplySuccess || newState is ViewState.InitialState) {
            setFromTimeField(null)
            setToTimeField(null)
            requireBinding.radioGroup.clearCheck()
            requireBinding.timeFrame.frameSelection = null
        }

        requireBinding.apply {
            // The apply button is hidden after an error or a success, and enabled only in
            // EditingState.
            applyIntervalButton.visibility =
                if (newState == ViewState.ErrorState || newState is ViewState.ApplySuccess)
                    View.GONE else View.VISIBLE
            applyIntervalButton.isEnabled = newState == ViewState.EditingState

            copyToOtherDaysButton.visibility =
                if (newState == ViewState.ErrorState) View.GONE else View.VISIBLE
            // Copying is blocked only while saving; after a success the button stays usable.
            copyToOtherDaysButton.isEnabled = newState != ViewState.LoadingState

            // apply visibility
            messagesFlow.post {
                applyStateViews()
            }

            addIntervalButton.visibility =
                if (newState is ViewState.ApplySuccess) View.VISIBLE else View.GONE
            tryAgainButton.visibility =
                if (newState is ViewState.ErrorState) View.VISIBLE else View.GONE
            backEditingButton.visibility =
                if (newState is ViewState.ErrorState) View.VISIBLE else View.GONE
            messageTitle.text = when (newState) {
                is ViewState.ApplySuccess -> getString(R.string.recording_schedule_success_title)
                is ViewState.ErrorState -> getString(R.string.recording_schedule_error_title)
                is ViewState.LoadingState -> getString(R.string.recording_schedule_saving_title)
                else -> ""
            }
            messageBody.text = when (newState) {
                is ViewState.ApplySuccess -> {
                    // For a cut from 480 to 1020 minutes the message shows 08:00 and 17:00 with
                    // the mode's name.
                    val cut = newState.cut
                    getString(
                        R.string.recording_schedule_success_message,
                        getModeName(cut.mode),
                        timeFormat
                            .format(TimeUnit.MINUTES.toMillis(cut.fromMinutes.toLong())),
                        timeFormat
                            .format(TimeUnit.MINUTES.toMillis(cut.toMinutesInclusive.toLong()))
                    )
                }
                is ViewState.ErrorState -> getString(R.string.recording_schedule_error_message)
                is ViewState.LoadingState -> getString(R.string.recording_schedule_saving_message)
                else -> ""
            }
            // The timeline cannot be tapped while a save runs.
            timeFrame.isEnabled = newState != ViewState.LoadingState
        }

        // Assigned last, so uiState still holds the previous state while the views are updated.
        uiState = newState
    }

    /**
     * Field text without this separator is treated as unset, which keeps the placeholder text from
     * being parsed as a time.
     */
    private val timeSeparator = ":"

    /**
     * Parses "HH:mm" back into minutes. For example, "17:30" gives 63000000 ms, which is 1050. An
     * end set to 1440 is shown as 23:59, so reading it back gives 1439.
     */
    private fun getToMinutes(): Int? {
        val text = requireBinding.timeConstraintEnd.text
            ?.takeIf { it.isNotBlank() && it.contains(timeSeparator) }
            ?: return null

        return TimeUnit.MILLISECONDS.toMinutes(timeFormat.parse(text.toString())!!.time).toInt()
    }

    /**
     * Same parsing as getToMinutes, for the start field; returns null while the placeholder is
     * shown.
     */
    private fun getFromMinutes(): Int? {
        val text = requireBinding.timeConstraintStart.text
            ?.takeIf { it.isNotBlank() && it.contains(timeSeparator) }
            ?: return null

        return TimeUnit.MILLISECONDS.toMinutes(timeFormat.parse(text.toString())!!.time).toInt()
    }

    /**
     * Complete means a mode is checked and both fields hold a parsable time.
     */
    private fun isFormComplete() =
        requireBinding.radioGroup.checkedRadioButtonId != View.NO_ID &&
                getFromMinutes() != null && getToMinutes() != null

    /**
     * A complete form counts as changed only if its cut is new to the day. An incomplete form
     * counts as changed if any one of the three inputs is filled.
     */
    private fun hasChanges(): Boolean =
        if (isFormComplete()) {
            !isCutDuplicate()
        } else {
            getFromMinutes() != null || getToMinutes() != null ||
                    requireBinding.radioGroup.checkedRadioButtonId != View.NO_ID
        }

    /**
     * Only valid on a complete form; otherwise getModeFromId or a !! throws.
     */
    private fun getCurrentCut(): ScheduleCut {
        return ScheduleCut(
            mode = getModeFromId(requireBinding.radioGroup.checkedRadioButtonId),
            fromMinutes = getFromMinutes()!!,
            toMinutesInclusive = getToMinutes()!!
        )
    }

    /**
     * Relies on ScheduleCut equality against the day's cuts, and needs the schedule LiveData to
     * already hold a value.
     */
    private fun isCutDuplicate() =
        if (!isFormComplete()) {
            false
        } else {
            viewModel.scheduleLiveData.value!!.daySchedule.contains(getCurrentCut())
        }

    /**
     * The min and max constraints are exclusive bounds in minutes of the day, so start stays
     * before end. endOfDaySelectionEnabled lets 00:00 mean 1440.
     */
    private fun showTimePicker(
        minConstraintMinutes: Int? = null,
        maxConstraintMinutes: Int? = null,
        timeToShowMinutes: Int? = null,
        endOfDaySelectionEnabled: Boolean,
        listener: (Int) -> Unit
    ) {
        val sixtyMinutes = TimeUnit.HOURS.toMinutes(1).toInt()
        val timePicker =
            TimePickerDialog.newInstance(
                { _, hourOfDay, minute, _ ->
                    listener(
                        // 00:00 picked as an end time stands for the end of the day
                        if (hourOfDay == 0 && minute == 0 && endOfDaySelectionEnabled) {
                            // 1440 minutes, the end of the day.
                            TimeUnit.DAYS.toMinutes(1).toInt()
                        } else {
                            TimeUnit.HOURS.toMinutes(hourOfDay.toLong())
                                .toInt() + minute
                        }
                    )
                },
                timeToShowMinutes?.let { it / 60 } ?: 0,
                timeToShowMinutes?.let { it % sixtyMinutes } ?: 0,
                true
            )

        val timePoints = mutableSetOf<Timepoint>()
        // The grid covers whole hours from the constraints' hours, in 15-minute steps, then keeps
        // only points strictly inside the bounds. With a start of 570, the end picker offers 09:45
        // through 23:45, plus 00:00 as the end of day.
        val minHour = minConstraintMinutes?.let { it / 60 } ?: 0
        val maxHour = maxConstraintMinutes?.let { it / 60 } ?: 23
        val stepMinutes = 15

        (minHour..maxHour).flatMap { hour ->
            (0 until sixtyMinutes step stepMinutes).map { minute ->
                Timepoint(hour, minute)
            }
        }.forEach {
            val totalMinutes = it.minute + it.hour * sixtyMinutes

            if (
                totalMinutes > (minConstraintMinutes ?: Int.MIN_VALUE)
                && totalMinutes < (maxConstraintMinutes ?: Int.MAX_VALUE)
            ) {
                timePoints.add(it)
            }
        }
        // Added after filtering, so the end-of-day choice is offered even when a start time is
        // set.
        if (endOfDaySelectionEnabled) {
            timePoints.add(Timepoint(0, 0))
        }
        // Times outside this set cannot be picked in the dialog.
        timePicker.setSelectableTimes(timePoints.toTypedArray())
        timePicker.show(parentFragmentManager, null)
    }

    /**
     * Shows LoadingState first, then stores the current form's cut, which must be complete. The
     * back and copy flows replace onSuccess with navigation, so they skip the ApplySuccess state.
     */
    private fun applyChanges(
        onSuccess: (ScheduleCut) -> Unit = { setUiState(ViewState.ApplySuccess(it)) },
        onError: (Throwable) -> Unit = { setUiState(ViewState.ErrorState) }
    ) {
        setUiState(ViewState.LoadingState)
        val cut = getCurrentCut()
        // The completion handler gets the failure cause, or null on success, and picks the
        // callback from it.
        viewModel.addScheduleCut(cut).invokeOnCompletion {
            it?.printStackTrace()
            if (it != null) {
                onError(it)
            } else {
                onSuccess(cut)
            }
        }
    }

    /**
     * 1440 minutes would format as 00:00 of the next day, so the value is capped at one
     * millisecond before midnight, which shows as 23:59. null shows the placeholder text instead.
     */
    private fun setToTimeField(minutes: Int?) {
        requireBinding.timeConstraintEnd.setText(
            minutes?.let { timeFormat.format(minOf(
                TimeUnit.DAYS.let { it.toMillis(1) - 1 },
                TimeUnit.MINUTES.toMillis(it.toLong())
            )) }
                ?: requireContext().getString(R.string.archive_recording_to)
        )
    }

    /**
     * null shows the placeholder text, which getFromMinutes reads as unset.
     */
    private fun setFromTimeField(minutes: Int?) {
        requireBinding.timeConstraintStart.setText(
            minutes
                ?.let { timeFormat.format(TimeUnit.MINUTES.toMillis(it.toLong())) }
                ?: requireContext().getString(R.string.archive_recording_from)
        )
    }

    /**
     * Also puts the screen into its initial state before any listener can fire.
     */
    private fun setupListeners() {
        setUiState(ViewState.InitialState)

        requireBinding.timeConstraintStart.setOnClickListener {
            showTimePicker(
                minConstraintMinutes = null,
                maxConstraintMinutes = getToMinutes(),
                timeToShowMinutes = getFromMinutes(),
                endOfDaySelectionEnabled = false
            ) { minutes ->
                setFromTimeField(minutes)
                // Without an end time yet, the highlight is a single point at the chosen start.
                requireBinding.timeFrame.frameSelection = minutes to (getToMinutes() ?: minutes)
                updateStateFromSelection()
            }
        }

        requireBinding.timeConstraintEnd.setOnClickListener {
            showTimePicker(
                minConstraintMinutes = getFromMinutes(),
                maxConstraintMinutes = null,
                timeToShowMinutes = getToMinutes(),
                endOfDaySelectionEnabled = true
            ) { minutes ->
                setToTimeField(minutes)
                // Without a start time yet, the highlight is a single point at the chosen end.
                requireBinding.timeFrame.frameSelection = (getFromMinutes() ?: minutes) to minutes
                updateStateFromSelection()
            }
        }

        requireBinding.radioGroup
            .setOnCheckedChangeListener { _, checkedId ->
                if (!selectionInProgress && checkedId != View.NO_ID) {
                    updateStateFromSelection()
                }
            }

        requireBinding.applyIntervalButton.setOnClickListener {
            applyChanges()
        }

        requireBinding.tryAgainButton.setOnClickListener {
            // Runs the apply button's handler, so the retry saves the form values that are still
            // entered from before the error.
            requireBinding.applyIntervalButton.performClick()
        }

        requireBinding.backEditingButton.setOnClickListener {
            // ErrorState does not clear the form, so returning to editing keeps the failed
            // interval.
            setUiState(ViewState.EditingState)
        }

        requireBinding.timeFrame.addSelectionListener(object : TimeFrameView.SelectionListener {
            // Loads a tapped cut into the form: highlight, mode, then both times, with a single
            // state update at the end.
            override fun onSelectionClicked(selection: TimeFrameView.Selection) {
                requireBinding.timeFrame.frameSelection = (
                    selection.fromMinutes to selection.toMinutes
                )

                selectionInProgress = true
                // The selection's tag must be a recording mode, or this cast throws.
                radioButtonOf(selection.tag as RecordingScheduleModeEntity).isChecked = true
                selectionInProgress = false
                setFromTimeField(selection.fromMinutes)
                setToTimeField(selection.toMinutes)
                updateStateFromSelection()
            }

            override fun onSelectionsChanged(selections: List<TimeFrameView.Selection>) {}
        })
        requireBinding.addIntervalButton.setOnClickListener {
            // Clears the form after a success so another interval can be entered.
            setUiState(ViewState.InitialState)
        }
        // Works like the back press, except that discard first clears the form. Only the week day
        // is passed to the copy screen.
        requireBinding.copyToOtherDaysButton.setOnClickListener {
            val openCopyScreen = {
                findNavController().navigate(
                    R.id.copyDayScheduleFragment,
                    bundleOf(WEEK_DAY_KEY to requireArguments().getSerializable(WEEK_DAY_KEY))
                )
            }
            if (hasChanges()) {
                val discardAndOpenCopyScreen = {
                    setFromTimeField(null)
                    setToTimeField(null)
                    requireBinding.radioGroup.clearCheck()
                    openCopyScreen()
                }
                if (isFormComplete()) {
                    val confirmationAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
                        .apply {
                            setMessage(R.string.recording_schedule_save_message)
                            setPositiveButton(R.string.save) { _, _ ->
                                applyChanges(onSuccess = {
                                    openCopyScreen()
                                })
                            }
                            setNeutralButton(R.string.discard) { _, _ ->
                                discardAndOpenCopyScreen()
                            }
                            setNegativeButton(R.string.cancel, null)
                            setCancelable(false)
                        }
                    confirmationAlertDialogBuilder.show()
                } else {
                    val confirmationAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
                        .apply {
                            setTitle(R.string.recording_schedule_incomplete_title)
                            setMessage(R.string.recording_schedule_incomplete_message)
                            setPositiveButton(R.string.recording_schedule_incomplete_discard) { _, _ ->
                                discardAndOpenCopyScreen()
                            }
                            setNegativeButton(R.string.cancel, null)
                        }
                    confirmationAlertDialogBuilder.show()
                }
            } else {
                openCopyScreen()
            }
        }

        // Every child of the radio group must be one of the three mode buttons, or getModeFromId
        // throws here. Each button's icon is tinted with its mode's color.
        requireBinding.radioGroup.children.forEach {
            val mode = getModeFromId(it.id)
            TextViewCompat.setCompoundDrawableTintList(
                radioButtonOf(mode),
                ColorStateList.valueOf(mode.modeColor(requireContext()))
            )
        }
    }
}
