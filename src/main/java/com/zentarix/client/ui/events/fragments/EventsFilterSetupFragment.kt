/*
 * Bottom sheet for editing an events filter: a start and end date, a start and end time of day,
 * and a set of event type codes. The four date and time values live only as text in the view. They
 * are parsed back through GMT formatters whenever a bound or the final filter is needed. So an
 * instant is first shifted by the device zone offset to show local wall-clock time, and shifted
 * back before it goes to the shared filter view model. The fields are refilled whenever the shared
 * type view model emits Loaded; pickers then rewrite single fields, and the types sheet returns
 * its selection through a fragment result.
 */
package com.zentarix.client.ui.events.fragments

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import android.widget.Toast
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.zentarix.client.PluralsIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds2
import app.events.EventFilterTypesViewModel
import app.events.EventsFilterViewModel
import app.ui.binding.FlipperToolbarBinding
import dialogs.EventsFilterDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import db.eventtype.EventType
import dates.DateFormats
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class EventsFilterSetupFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * Resolved through TimeZone.getTimeZone; both formatters use it, so text and millis are
         * converted with no zone offset.
         */
        private const val FILTER_DEFAULT_TIMEZONE = "GMT:0:0"

        private val MIN_TIME_MILLIS = TimeUnit.MINUTES.toMillis(0)
        /**
         * 1439 minutes, that is 86,340,000 ms, which formats as 23:59; the latest time of day a
         * picker accepts.
         */
        private val MAX_TIME_MILLIS = TimeUnit.MINUTES.toMillis(1439)

        private fun getFilterTimeZone(): TimeZone {
            return TimeZone.getTimeZone(FILTER_DEFAULT_TIMEZONE)
        }

        /**
         * Millis of day from hourOfDay and minute.
         */
        private fun millisOfDay(hourOfDay: Int, minute: Int): Long {
            // Example: 13:45 gives 46,800,000 + 2,700,000 = 49,500,000 ms.
            return TimeUnit.HOURS.toMillis(hourOfDay.toLong()) + TimeUnit.MINUTES.toMillis(minute.toLong())
        }

        private fun getHourOfDay(millis: Long): Int {
            // Inverse of millisOfDay: 49,500,000 ms is 13 whole hours. The modulo keeps the result
            // in 0..23 for values of a day or more.
            return (TimeUnit.MILLISECONDS.toHours(millis) % 24).toInt()
        }

        private fun getMinuteOfHour(millis: Long): Int {
            // For the same example, 825 whole minutes modulo 60 gives 45.
            return (TimeUnit.MILLISECONDS.toMinutes(millis) % 60).toInt()
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; read only through binding, which throws
     * outside that window.
     */
    private var _binding: FlipperToolbarBinding? = null

    /**
     * Event types by code, assigned on each Loaded state; the summary looks titles up here and
     * throws if a selected code is absent.
     */
    private lateinit var availableEventTypes: Map<String, EventType>
    /**
     * Codes chosen on screen but not yet applied; an empty set shows the same summary text as
     * selecting every type.
     */
    private var selectedEventTypes: Set<String> = setOf()

    /**
     * Both view models are scoped to the parent fragment, so their state is shared with it rather
     * than owned by this sheet.
     */
    private val eventTypesViewModel: EventFilterTypesViewModel by viewModels(ownerProducer = ::requireParentFragment)
    private val filterViewModel: EventsFilterViewModel by viewModels(ownerProducer = ::requireParentFragment)

    /**
     * Both formatters use the filter zone, so parsing "10:30" gives 37,800,000 ms and parsing a
     * date gives its GMT midnight; formatting any millis shows that GMT wall clock.
     */
    private val timeFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US).applyTimeZone()
    private val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US).applyTimeZone()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return EventsFilterDialog(requireContext())
    }

    /**
     * The result listener uses this fragment as lifecycle owner, so a result from the types sheet
     * is delivered only while this fragment is at least started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Subscribe to the result of EventsFilterTypesFragment.
         */
        parentFragmentManager.setFragmentResultListener("events_types_filter_request", this) { requestKey, result: Bundle ->
            onEventTypesResult(
                requestKey = requestKey,
                result = result,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FlipperToolbarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collects type states only while the view lifecycle is at least started, and stops with
        // the view, since updateScreenState writes into the binding.
        eventTypesViewModel.getState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)
        bindListeners()
    }

    private fun bindListeners() {
        binding.toolbar.setNavigationOnClickListener(this@EventsFilterSetupFragment::onCloseClick)
        binding.toolbar.menu.findItem(ViewIds2.menuClearFilter).setOnMenuItemClickListener(this@EventsFilterSetupFragment::onClearFilterClick)

        val stateViews = binding.normalState
        stateViews.startDateText.setOnClickListener(this@EventsFilterSetupFragment::onStartDateClick)
        stateViews.startTimeText.setOnClickListener(this@EventsFilterSetupFragment::onStartTimeClick)
        stateViews.endDateText.setOnClickListener(this@EventsFilterSetupFragment::onEndDateClick)
        stateViews.endTimeText.setOnClickListener(this@EventsFilterSetupFragment::onEndTimeClick)
        stateViews.searchButton.setOnClickListener(this@EventsFilterSetupFragment::onApplyClick)
        stateViews.typesText.setOnClickListener(this@EventsFilterSetupFragment::onEventTypesClick)
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    /**
     * Clears the filter held by the shared view model and closes; the on-screen values are
     * dropped, not applied.
     */
    private fun onClearFilterClick(menuItem: MenuItem): Boolean {
        filterViewModel.clearFilter()

        dismiss()
        return true
    }

    /**
     * The start date may be chosen from the epoch up to the current end date, so the start never
     * falls on a later day than the end.
     */
    private fun onStartDateClick(v: View) {
        showDatePicker(
            initialTimeMillis = startDate,
            timeConstraint = LongRange(
                0L,
                endDate,
            ),
        ) { setStartDate(it) }
    }

    /**
     * The upper bound is end date-time minus start date. Example: both on the same day with the
     * end at 15:00 gives 54,000,000 ms, so the start time may go up to 15:00. An end on a later
     * day exceeds a day and is capped at 23:59.
     */
    private fun onStartTimeClick(v: View) {
        showTimePicker(
            time = startTimeOfDay,
            timeConstraint = LongRange(
                MIN_TIME_MILLIS,
                (endDateTime - startDate).coerceAtMost(MAX_TIME_MILLIS)
            ),
        ) { setStartTime(it) }
    }

    /**
     * The end date ranges from the start date up to the current moment.
     */
    private fun onEndDateClick(v: View) {
        showDatePicker(
            initialTimeMillis = endDate,
            timeConstraint = LongRange(
                startDate,
                System.currentTimeMillis(),
            ),
        ) { setEndDate(it) }
    }

    /**
     * The lower bound is start date-time minus end date, but at least zero. The same day with a
     * start at 09:00 gives 32,400,000 ms, so the end time may not be earlier. An end on a later
     * day gives a negative value, and thus 00:00.
     */
    private fun onEndTimeClick(v: View) {
        showTimePicker(
            time = endTimeOfDay,
            timeConstraint = LongRange(
                (startDateTime - endDate).coerceAtLeast(MIN_TIME_MILLIS),
                MAX_TIME_MILLIS
            ),
        ) { setEndTime(it) }
    }

    private fun onApplyClick(v: View) {
        applyFilter()
    }

    private fun onEventTypesClick(v: View) {
        // The tag check keeps a second types sheet from opening on a repeated tap; the sheet
        // receives a fresh mutable copy of the selection.
        with(parentFragmentManager) {
            val isAlreadyOpen = findFragmentByTag("filter_types_fragment_tag")
            if (isAlreadyOpen != null) {
                return
            }
        }

        EventsFilterTypesFragment.newInstance(
            selectedEventTypes.toMutableSet(),
        )
            .show(parentFragmentManager, "filter_types_fragment_tag")
    }

    private fun updateScreenState(state: EventFilterTypesViewModel.ViewModelState) {
        when (state) {
            EventFilterTypesViewModel.ViewModelState.Empty, EventFilterTypesViewModel.ViewModelState.Loading -> {
                // Child 0 is shown for Empty and Loading; child 1 holds the filter fields.
                binding.flipper.displayedChild = 0
            }

            is EventFilterTypesViewModel.ViewModelState.Loaded -> {
                binding.flipper.displayedChild = 1

                val filter = filterViewModel.currentFilter()
                // A missing start falls back to DateFormats.getTodayStartMark(). The value is
                // shifted to local millis so the GMT formatters show the local wall clock.
                val startMillis = (filter.startDate?.time ?: DateFormats.getTodayStartMark()).toLocalMillis()

                setStartDateText(startMillis)
                setStartTimeText(startMillis)

                // startDate here parses the date text just written, so the start text must be set
                // first; a missing end falls back to the day end mark of that date.
                val endMillis = (filter.endDate?.time ?: DateFormats.getDayEndMark(startDate)).toLocalMillis()
                setEndDateText(endMillis)
                setEndTimeText(endMillis)

                availableEventTypes = state.types.associateBy { it.code }

                setSelectedEventTypes(filter.eventTypes ?: emptySet())
                updateApplyMenuState()
            }
        }
    }

    private fun applyFilter() {
        // Both bounds are shifted back from local display millis to real instants before being
        // stored; the type set is passed as a new mutable copy.
        filterViewModel.filterBy(
            startTimeMillis = startDateTime.toUtcMillis(),
            endTimeMillis = endDateTime.toUtcMillis(),
            eventTypes = selectedEventTypes.toMutableSet(),
        )
        dismiss()
    }

    private fun updateApplyMenuState() {
        // The clear item follows the stored filter, not the on-screen values, so editing fields
        // alone does not enable it.
        binding.toolbar.menu.findItem(ViewIds2.menuClearFilter).isEnabled = hasActiveFilters()
    }

    private fun updateEventTypesSummary() {
        // No selection and a selection of every available type both show the same generic text.
        if (selectedEventTypes.isEmpty() || selectedEventTypes.size == availableEventTypes.size) {
            binding.normalState.typesText.setText(ResourceIds.res2131952159)
            return
        }

        val summary = buildString {
            // Example: five selected codes give the first two titles joined by ", ", then a space
            // and the plural text for the remaining 3.
            selectedEventTypes.take(2)
                .joinTo(buffer = this) { key -> requireNotNull(availableEventTypes[key]).title }
            if (selectedEventTypes.size > 2) {
                append(' ')
                append(getString(ResourceIds.res2131952129, (selectedEventTypes.size - 2)))
            }
        }
        binding.normalState.typesText.setText(summary)
    }

    private fun showTimePicker(time: Long, timeConstraint: LongRange, applyTime: (millis: Long) -> Unit) {
        // This listener runs only through dialog.onClick below, after the range check passes,
        // because the positive button's handler is replaced.
        val dialog =
            TimePickerDialog(
                requireContext(),
                { _, hourOfDay, minute ->
                    applyTime(millisOfDay(hourOfDay, minute))
                    updateApplyMenuState()
                },
                getHourOfDay(time),
                getMinuteOfHour(time),
                true
            )
        // The dialog must be shown before its views and buttons exist, so the picker lookup and
        // the button override come after show().
        dialog.show()

        val timePicker = dialog.findTimePicker()
        // Since we detect Ok-click by ourselves, we have to set OnClickListener again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Show an error message when the requested time fails validation, otherwise close the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !timePicker.validateInput()) {
                return@setOnClickListener
            }

            // The hour and minute are read straight from the picker because the dialog's own Ok
            // handling is bypassed.
            val hourOfDay = timePicker.currentHour
            val minute = timePicker.currentMinute
            val requestedTime = millisOfDay(hourOfDay, minute)
            // Example: with the range 0..54,000,000, picking 16:00 gives 57,600,000, which is
            // above the last bound, so a toast naming 15:00 appears and the dialog stays open.
            if (requestedTime in timeConstraint.first..timeConstraint.last) {
                // valid requested time, close dialog.
                dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                timePicker.clearFocus()
                dialog.dismiss()
                return@setOnClickListener
            }

            val message = when {
                // The bounds are millis of day, so the GMT time formatter renders them as HH:mm.
                requestedTime > timeConstraint.last -> {
                    getString(
                        ResourceIds.res2131952114,
                        timeFormat.format(timeConstraint.last)
                    )
                }

                else -> {
                    getString(
                        ResourceIds.res2131952113,
                        timeFormat.format(timeConstraint.first)
                    )
                }
            }
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDatePicker(initialTimeMillis: Long, timeConstraint: LongRange, applyDate: (newDateTimeMillis: Long) -> Unit) {
        // The picker's selection is a UTC-midnight millis value. It is passed to applyDate
        // unchanged and formatted by the GMT date formatter, so the field shows the chosen day.
        val picker = MaterialDatePicker.Builder.datePicker().apply {
            setTheme(PluralsIds.datePickerTheme)
            setSelection(initialTimeMillis)
            setCalendarConstraints(
                CalendarConstraints.Builder().apply {
                    // A datepicker that yields UTC midnight matches the GMT parsing used by the
                    // date fields. Months after the current one are not offered.
                    setEnd(System.currentTimeMillis())
                    // A day is selectable only if it passes both validators, which check it
                    // against the first and the last bound of the range.
                    setValidator(
                        CompositeDateValidator.allOf(
                            listOf(
                                DateValidatorPointForward.from(timeConstraint.first),
                                DateValidatorPointBackward.before(timeConstraint.last),
                            )
                        )
                    )
                }.build(),
            )
        }.build()
        // Only a positive click writes the date; dismissing the picker changes nothing.
        picker.addOnPositiveButtonClickListener { newDate ->
            applyDate(newDate)
            updateApplyMenuState()
        }
        picker.show(parentFragmentManager, "date_picker")
    }

    /**
     * If the new date puts the start at or after the end, the start time is reset to the time of
     * day of today's start mark in local time.
     */
    private fun setStartDate(millis: Long) {
        setStartDateText(millis)

        // Reset the start time when the start is not before the end anymore.
        if (startDateTime >= endDateTime) {
            setStartTimeText(DateFormats.getTodayStartMark().toLocalMillis())
        }
    }

    private fun setStartTime(millis: Long) {
        setStartTimeText(millis)
    }

    /**
     * If the new date puts the end at or before the start, the end time is reset to the time of
     * day of the current day's end mark in local time.
     */
    private fun setEndDate(millis: Long) {
        setEndDateText(millis)

        // Reset the end time when the end is not after the start anymore.
        if (startDateTime >= endDateTime) {
            setEndTimeText(DateFormats.getDayEndMark(System.currentTimeMillis()).toLocalMillis())
        }
    }

    private fun setEndTime(millis: Long) {
        setEndTimeText(millis)
    }

    private fun onEventTypesResult(requestKey: String, result: Bundle) {
        // The result bundle is read under "events_types_filter" and cast unchecked to a set of
        // codes. That set then refreshes the clear item and the summary like any other selection.
        setSelectedEventTypes(result.get("events_types_filter") as Set<String>)
    }

    private fun setSelectedEventTypes(eventTypes: Set<String>) {
        selectedEventTypes = eventTypes
        updateApplyMenuState()
        updateEventTypesSummary()
    }

    /**
     * Convert Unix-timestamp (millis) to same time point in user's current time zone.
     */
    private fun Long.toLocalMillis(): Long {
        // Example: with the device zone at UTC+2, an instant of 10:00 UTC becomes 12:00 when
        // formatted in GMT, which is the local wall clock. The offset is taken at the instant
        // itself, so daylight saving is applied.
        return plus(TimeZone.getDefault().getOffset(this))
    }

    /**
     * Convert time point from user's current time zone to the GMT.
     */
    private fun Long.toUtcMillis(): Long {
        // Reverses toLocalMillis: display millis showing 12:00 at UTC+2 become the instant 10:00
        // UTC.
        return this - TimeZone.getDefault().getOffset(this)
    }

    private fun hasActiveFilters(): Boolean {
        val filter = filterViewModel.currentFilter()

        // True when any part of the stored filter is set, even an empty type set.
        return (filter.eventTypes != null || filter.startDate != null || filter.endDate != null)
    }

    private val startDate: Long
        get() {
            // Each date and time getter parses the visible text on every call, and throws if the
            // text is missing or does not match its format. This one yields GMT midnight of the
            // shown day.
            return dateFormat.parse(binding.normalState.startDateText.text!!.toString())!!.time
        }

    private val startDateTime: Long
        get() = startDate + startTimeOfDay

    private val startTimeOfDay: Long
        get() {
            return timeFormat.parse(binding.normalState.startTimeText.text!!.toString())!!.time
        }

    private val endDate: Long
        get() {
            return dateFormat.parse(binding.normalState.endDateText.text!!.toString())!!.time
        }

    private val endDateTime: Long
        get() = endDate + endTimeOfDay

    private val endTimeOfDay: Long
        get() {
            return timeFormat.parse(binding.normalState.endTimeText.text!!.toString())!!.time
        }


    private fun setStartDateText(newDateTimeMillis: Long) {
        binding.normalState.startDateText.setText(dateFormat.format(newDateTimeMillis))
    }

    private fun setStartTimeText(newTimeMillis: Long) {
        binding.normalState.startTimeText.setText(timeFormat.format(newTimeMillis))
    }

    private fun setEndDateText(newDateTimeMillis: Long) {
        binding.normalState.endDateText.setText(dateFormat.format(newDateTimeMillis))
    }

    private fun setEndTimeText(newTimeMillis: Long) {
        binding.normalState.endTimeText.setText(timeFormat.format(newTimeMillis))
    }

    /**
     * Use the time zone for filtering.
     */
    private fun DateFormat.applyTimeZone(): DateFormat {
        // Changes the zone of this formatter and returns the same instance, so it can be chained
        // where the formatters are built.
        this.timeZone = getFilterTimeZone()
        return this
    }

    private val binding: FlipperToolbarBinding
        get() = _binding!!

    private fun TimePickerDialog.findTimePicker(): TimePicker {
        // Finds the TimePicker inside the dialog's android.R.id.custom container; first() throws
        // if there is none.
        return findViewById<ViewGroup>(android.R.id.custom).children
            .filterIsInstance<TimePicker>().first()
    }

}
