/*
 * Lets the user choose an archive export period for one camera as a start and an end, each kept as
 * a date text field plus a time text field, and these four fields are the only place the range is
 * stored. On view creation, the UTC start and end passed in the arguments become local wall-clock
 * values. Getters parse the fields back and setters format them, with both formatters pinned to a
 * GMT zone, so date millis plus time-of-day millis always give a local value. Every picker result
 * is written to a field, then a fix-up sequence orders the ends, caps the length, clamps to now
 * and reports the range, converted back to UTC, to the host activity through RangeListener. The
 * date picker first loads an archive coverage map and enables only the days that map marks true.
 */
package com.zentarix.client.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.archive.ArchiveCalendarSource
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.zentarix.client.R
import com.zentarix.client.utility.setMessageRes
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import app.ui.binding.ExportPeriodBinding
import dates.DateFormats
import dialog.AlertDialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Bundle keys shared by newInstance and onViewCreated; renaming one side without the other makes
 * onViewCreated read defaults or fail on the camera id.
 */
private const val START_TIME_TAG = "start_time_tag"
private const val END_TIME_TAG = "end_time_tag"
private const val CAMERA_ID_TAG = "camera_id_tag"
private const val MAX_DURATION_TAG = "max_export_duration_tag"

/**
 * A simple [Fragment] subclass.
 * Use the [ArchiveExportRangeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ArchiveExportRangeFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views once its
     * view is gone.
     */
    private var _binding: ExportPeriodBinding? = null

    /**
     * A time-only pattern parses from the epoch day, so "12:34:56" gives 45,296,000, and
     * formatting a full timestamp keeps only its time of day.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT:0:00")
    }

    /**
     * A date parses to midnight of that day in the GMT zone, which is what lets date millis and
     * time-of-day millis simply be added.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT:0:00")
    }

    private lateinit var cameraId: String

    private val cameraService by inject<ArchiveCalendarSource>()
    private val errorLogger by inject<Logger>()

    /**
     * Stays Long.MAX_VALUE when no limit is passed, so neither duration check can fire.
     */
    private var maxExportDuration: Long = Long.MAX_VALUE

    // dates selectable in the calendar picker
    private val calendarRange: LongRange = DateFormats.nowMillis().let { today ->
        LongRange(DateFormats.minSelectableMillis(today), today)
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: ExportPeriodBinding
        get() = _binding!!

    /*
     * Public API
     */

    interface RangeListener {
        /**
         * Both callbacks receive UTC millis, converted from the local values held in the fields.
         */
        fun onRangeChanged(start: Long, end: Long)
        fun onExportRequested(start: Long, end: Long)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param startMark start of the range
         * @param endMark end of the range
         * @param cameraId camera to build the range for
         * @param maxDurationMillis longest range that may be exported
         * @return A new instance of fragment ArchiveExportRangeFragment.
         */
        @JvmStatic
        fun newInstance(
            startMark: Long,
            endMark: Long,
            cameraId: String,
            maxDurationMillis: Long
        ): ArchiveExportRangeFragment {
            // Arguments are kept across fragment recreation, and onViewCreated reads them back
            // with the same keys.
            return ArchiveExportRangeFragment().apply {
                arguments = bundleOf(
                    START_TIME_TAG to startMark,
                    END_TIME_TAG to endMark,
                    CAMERA_ID_TAG to cameraId,
                    MAX_DURATION_TAG to maxDurationMillis,
                )
            }
        }

        /**
         * Example: 12, 34, 56 gives 43,200,000 + 2,040,000 + 56,000 = 45,296,000 ms.
         */
        private fun toMillisOfDay(hourOfDay: Int, minute: Int, second: Int): Long {
            return TimeUnit.HOURS.toMillis(hourOfDay.toLong()) +
                    TimeUnit.MINUTES.toMillis(minute.toLong()) +
                    TimeUnit.SECONDS.toMillis(second.toLong())
        }

        /**
         * Uses the device zone unless a zone is given; toUtcMillis is applied to the same kind of
         * value before it leaves the fragment.
         */
        private fun toLocalMillis(utc: Long, timeZone: TimeZone = TimeZone.getDefault()): Long {
            return DateFormats.toLocalTime(utc, timeZone)
        }

        /**
         * The modulo drops whole days, so a full local timestamp may be passed; 45,296,000 ms
         * gives 12 here, and the helpers below give 34 and 56.
         */
        private fun getHourOfDay(localTimeOfDayMillis: Long): Int =
            (TimeUnit.MILLISECONDS.toHours(localTimeOfDayMillis) % 24).toInt()

        private fun getMinuteOfHour(localTimeOfDayMillis: Long): Int =
            (TimeUnit.MILLISECONDS.toMinutes(localTimeOfDayMillis) % 60).toInt()

        private fun getSecondOfMinute(localTimeOfDayMillis: Long): Int =
            (TimeUnit.MILLISECONDS.toSeconds(localTimeOfDayMillis) % 60).toInt()

        private fun toUtcMillis(local: Long, timeZone: TimeZone = TimeZone.getDefault()): Long {
            return DateFormats.toUtcTime(local, timeZone)
        }
    }

    private fun limitStartToMaxDuration() {
        // Example: with a two-hour limit, an end of 10:00 and a start of 07:00 span three hours,
        // so the start moves to 08:00 on the end's date.
        if (getEndMillis() - getStartMillis() > maxExportDuration) {
            val newStart = getEndMillis() - maxExportDuration
            setStartDate(newStart)
            // The date must be written first, because getStartDateMillis reads the field just set,
            // leaving the start's time of day as the remainder.
            setStartTime(newStart - getStartDateMillis())
            Toast.makeText(
                requireContext(),
                getString(
                    R.string.export_range_too_long,
                    TimeUnit.MILLISECONDS.toHours(maxExportDuration)
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Compares against the current time in the same local terms; only the two time fields are
     * rewritten, and the date fields stay as they are.
     */
    private fun clampEndToNow() {
        val nowLocal = toLocalMillis(System.currentTimeMillis())
        if (getEndMillis() > nowLocal) {
            setStartTime(nowLocal - TimeUnit.SECONDS.toMillis(1L))
            setEndTime(nowLocal)
        }
    }

    private fun stepBackwardStart() {
        // Coercing the start date first means a start still past the end can only be on the same
        // date as the end.
        setStartDate(getStartDateMillis().coerceAtMost(getEndDateMillis()))

        // keep the start before the end
        if (getStartMillis() > getEndMillis()) {
            // An end at 00:00:00 leaves no earlier second on its date, so the start moves to the
            // previous day at 23:59:59 (the formatter drops the trailing 999 ms).
            if (getEndTimeOfDayMillis() == 0L) {
                setStartDate(getStartDateMillis() - TimeUnit.DAYS.toMillis(1L))
                setStartTime(TimeUnit.DAYS.toMillis(1L) - 1L)
            } else {
                // Otherwise the start sits one second before the end on the same date, e.g. an end
                // of 10:00:00 gives 09:59:59.
                setStartTime(getEndTimeOfDayMillis() - TimeUnit.SECONDS.toMillis(1L))
            }
        }
    }

    /**
     * If the start time is 23:59:59, adding one second gives 00:00:00 on the next date.
     */
    private fun stepForwardEnd() {
        // The end date is never left before the start date.
        setEndDate(getEndDateMillis().coerceAtLeast(getStartDateMillis()))

        // keep the end after the start
        if (getStartMillis() > getEndMillis()) {
            val newEnd = getStartMillis() + TimeUnit.SECONDS.toMillis(1L)
            setEndDate(newEnd)
            // The full timestamp is passed on purpose; the GMT time formatter writes only its time
            // of day.
            setEndTime(newEnd)
        }
    }

    /**
     * Ordering runs first so the duration cap measures a valid range, the clamp comes after the
     * cap, and the listener is told last so it sees the final values.
     */
    private fun onStartDateChanged() {
        stepBackwardStart()
        limitStartToMaxDuration()
        clampEndToNow()
        notifyRangeChanged()
    }

    private fun onEndDateChanged() {
        stepForwardEnd()
        limitEndToMaxDuration()
        clampEndToNow()
        notifyRangeChanged()
    }

    /**
     * The as? cast yields null when the host activity does not implement RangeListener, and then
     * no callback is made.
     */
    private fun notifyRangeChanged() {
        (requireActivity() as? RangeListener)?.onRangeChanged(
            toUtcMillis(getStartMillis()), toUtcMillis(getEndMillis())
        )
    }

    private fun onStartDateClick(view: View) {
        showDatePicker(getStartDateMillis()) {
            setStartDate(it)
            onEndDateChanged()
        }
    }

    private fun onEndDateClick(view: View) {
        showDatePicker(getEndDateMillis()) {
            setEndDate(it)
            onStartDateChanged()
        }
    }

    private fun onStartTimeClick(view: View) {
        // Decides whether the time picker is capped at the current time.
        val isToday = DateFormats.isSameDay(System.currentTimeMillis(), getStartDateMillis())
        showTimePicker(getStartTimeOfDayMillis(), isToday) {
            setStartTime(it)
            onEndDateChanged()
        }
    }

    private fun onEndTimeClick(view: View) {
        val isToday = DateFormats.isSameDay(System.currentTimeMillis(), getEndDateMillis())
        showTimePicker(getEndTimeOfDayMillis(), isToday) {
            setEndTime(it)
            onStartDateChanged()
        }
    }

    private fun onExportClick(view: View) {
        (requireActivity() as? RangeListener)?.onExportRequested(
            toUtcMillis(getStartMillis()), toUtcMillis(getEndMillis())
        )
    }

    private fun showDatePicker(
        millis: Long,
        onDatePicked: (Long) -> Unit
    ) {
        // Runs in the fragment's lifecycle scope, so the load is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            var dialog: Dialog? = null

            // display overlay
            val job = launch {
                // The loading dialog appears only if the load is still running after 16 ms; a
                // faster load cancels this job during the delay, so no dialog flashes.
                delay(16)

                if (isActive) {
                    // show a loading dialog
                    dialog = AlertDialogBuilder(requireContext()).apply {
                        setMessageRes(R.string.loading)
                        setNegativeButton(R.string.stop, null)
                        setCancelable(false)
                    }.show()
                }
            }

            // The map's keys are matched against the toUtcMillis result that ArchiveDateValidator
            // computes for each calendar day.
            val coverageMap = try {
                cameraService.getArchiveCalendar(
                    cameraId, calendarRange.first, calendarRange.last
                )
            } catch (e: Exception) {
                // Cleanup runs before the cancellation check so the overlay closes even on
                // cancellation, and the rethrow lets cancellation keep propagating.
                job.cancel()
                dialog?.dismiss()
                if (e is CancellationException) throw e

                e.printStackTrace()
                errorLogger.log(e)

                AlertDialogBuilder(requireContext()).apply {
                    setTitle(R.string.error)
                    setMessage(R.string.timeline_loading_exception)
                    // Retry repeats the whole load with the same selection and callback.
                    setPositiveButton(R.string.retry) { _, _ ->
                        showDatePicker(millis, onDatePicked)
                    }
                    setNegativeButton(R.string.close, null)
                }.show()
                return@launch
            }

            // Cancelling before dismissing ensures the delayed job cannot open the overlay after
            // this point.
            job.cancel()
            dialog?.dismiss()

            // show date picker
            showCalendarPicker(millis, onDatePicked, coverageMap)
        }
    }

    private fun showCalendarPicker(
        millis: Long,
        onDatePicked: (Long) -> Unit,
        coverageMap: Map<Long, Boolean>
    ) {
        // The start value is GMT midnight of the field's date, the same form the picker uses for
        // its selections.
        val builder = MaterialDatePicker.Builder
            .datePicker()
            .setSelection(millis)

        // archive range
        val constraints = CalendarConstraints.Builder().apply {
            // Bounds come from calendarRange, which is computed once when the fragment is
            // constructed.
            setStart(calendarRange.first)
            setEnd(calendarRange.last)
            // The validator decides per day whether the day is enabled; it is Parcelable because
            // the constraints are saved with the dialog's state.
            setValidator(ArchiveDateValidator(coverageMap))
        }.build()

        builder.setCalendarConstraints(constraints)

        builder.build().apply {
            // The picked day goes to the same callback that showDatePicker received.
            addOnPositiveButtonClickListener { newDate -> onDatePicked(newDate) }
        }.show(parentFragmentManager, "date_picker")
    }

    /**
     * Days that are missing from the map or mapped to false are disabled.
     */
    private data class ArchiveDateValidator(
        private val coverageMap: Map<Long, Boolean>,
        private val timeZone: TimeZone = TimeZone.getDefault()
    ) : CalendarConstraints.DateValidator {

        override fun isValid(date: Long): Boolean {
            val checkDate = toUtcMillis(date, timeZone)
            return coverageMap[checkDate] ?: false
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Layout is the count, then a long key and an int flag per entry, then the zone;
            // createFromParcel reads in exactly this order, so any change must be made in both
            // places.
            parcel.writeInt(coverageMap.size)
            for (entry in coverageMap.entries) {
                parcel.writeLong(entry.key)
                parcel.writeInt(if (entry.value) 1 else 0)
            }
            parcel.writeSerializable(timeZone)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<ArchiveDateValidator> =
                object : Parcelable.Creator<ArchiveDateValidator> {

                    override fun createFromParcel(parcel: Parcel): ArchiveDateValidator {
                        val itemCount = parcel.readInt()
                        // Sized to the written count; LinkedHashMap keeps the written entry order.
                        val coverageMap = LinkedHashMap<Long, Boolean>(itemCount)
                        for (i in 0 until itemCount) {
                            coverageMap[parcel.readLong()] = parcel.readInt() != 0
                        }
                        val timeZone = parcel.readSerializable() as TimeZone

                        return ArchiveDateValidator(coverageMap, timeZone)
                    }

                    override fun newArray(size: Int): Array<ArchiveDateValidator?> {
                        return arrayOfNulls(size)
                    }

                }
        }
    }

    private fun showTimePicker(
        localTimeOfDayMillis: Long,
        isToday: Boolean,
        onTimeSelected: (Long) -> Unit
    ) {
        // create dialog
        TimePickerDialog.newInstance(
            { dp, hourOfDay, minute, second ->
                onTimeSet(onTimeSelected, dp, hourOfDay, minute, second)
            },
            getHourOfDay(localTimeOfDayMillis),
            getMinuteOfHour(localTimeOfDayMillis),
            getSecondOfMinute(localTimeOfDayMillis),
            true,
        ).apply {
            // Seconds are enabled because the time fields store seconds.
            enableSeconds(true)

            // The current local time is the latest time only when the edited day is today.
            if (isToday) {
                val nowLocalMillis = toLocalMillis(System.currentTimeMillis())
                // Caps the picker at the current local time of day, applied only when the edited
                // date is today.
                setMaxTime(
                    getHourOfDay(nowLocalMillis),
                    getMinuteOfHour(nowLocalMillis),
                    getSecondOfMinute(nowLocalMillis)
                )
            }
        }.show(parentFragmentManager, null)
    }

    /**
     * Turns the picker's fields into time-of-day millis, which the time setters format back to
     * HH:mm:ss.
     */
    private fun onTimeSet(
        resultHandler: (Long) -> Unit,
        dp: TimePickerDialog,
        hourOfDay: Int,
        minute: Int,
        second: Int
    ) {
        resultHandler(
            toMillisOfDay(hourOfDay, minute, second)
        )
    }

    /**
     * Each getter requires its field to match its pattern; SimpleDateFormat.parse throws when the
     * text does not parse.
     */
    private fun getEndDateMillis() = dateFormat.parse(binding.endDateText.text!!.toString())!!.time

    /**
     * Example: 05/03/yyyy at midnight plus 45,296,000 ms is 12:34:56 on that day.
     */
    private fun getEndMillis() = getEndDateMillis() + getEndTimeOfDayMillis()

    private fun getEndTimeOfDayMillis() = timeFormat.parse(binding.endTimeText.text!!.toString())!!.time

    private fun getStartDateMillis() = dateFormat.parse(binding.startDateText.text.toString())!!.time

    private fun getStartMillis() = getStartDateMillis() + getStartTimeOfDayMillis()

    private fun getStartTimeOfDayMillis() = timeFormat.parse(binding.startTimeText.text.toString())!!.time

    private fun setEndDate(value: Long) {
        binding.endDateText.setText(dateFormat.format(value))
    }

    private fun setEndTime(value: Long) {
        binding.endTimeText.setText(timeFormat.format(value))
    }

    private fun setStartDate(value: Long) {
        binding.startDateText.setText(dateFormat.format(value))
    }

    private fun setStartTime(value: Long) {
        binding.startTimeText.setText(timeFormat.format(value))
    }

    /**
     * Mirrors limitStartToMaxDuration, but it keeps the start and moves the end to start plus the
     * limit.
     */
    private fun limitEndToMaxDuration() {
        if (getEndMillis() - getStartMillis() > maxExportDuration) {
            val newEnd = getStartMillis() + maxExportDuration
            setEndDate(newEnd)
            // As on the start side, the date is written first so that the remainder after
            // subtracting it is the end's time of day.
            setEndTime(newEnd - getEndDateMillis())
            Toast.makeText(
                requireContext(),
                getString(
                    R.string.export_range_too_big,
                    TimeUnit.MILLISECONDS.toHours(maxExportDuration)
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the framework attaches the returned root itself.
        _binding = ExportPeriodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same full local timestamp goes to both setters, and each formatter keeps only its
        // own part.
        toLocalMillis(requireArguments().getLong(START_TIME_TAG)).also {
            setStartTime(it)
            setStartDate(it)
        }

        toLocalMillis(requireArguments().getLong(END_TIME_TAG)).also {
            setEndTime(it)
            setEndDate(it)
        }

        cameraId = requireArguments().getString(CAMERA_ID_TAG)!!
        // A missing limit key falls back to Long.MAX_VALUE, meaning no limit.
        maxExportDuration = requireArguments().getLong(MAX_DURATION_TAG, Long.MAX_VALUE)

        // the loaded calendar is not used here
        loadArchiveCalendar { }

        // The listeners are attached only after all four fields are filled, so no handler can
        // parse an empty field.
        binding.apply {
            startDateText.setOnClickListener(::onStartDateClick)
            endDateText.setOnClickListener(::onEndDateClick)
            startTimeText.setOnClickListener(::onStartTimeClick)
            endTimeText.setOnClickListener(::onEndTimeClick)
            exportButton.setOnClickListener(::onExportClick)
        }
    }

    /**
     * Unlike showDatePicker, shows no loading overlay; on failure the error is logged and a dialog
     * offers a retry with the same callback, while cancellation is rethrown without any dialog.
     */
    private fun loadArchiveCalendar(onLoaded: (Map<Long, Boolean>) -> Unit) {
        lifecycleScope.launch {
            try {
                val result = cameraService.getArchiveCalendar(
                    cameraId, calendarRange.first, calendarRange.last
                )

                onLoaded(result)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                errorLogger.log(e)

                // let user know about it
                AlertDialogBuilder(requireContext()).apply {
                    setTitle(R.string.error)
                    setMessage(R.string.timeline_loading_exception)
                    setPositiveButton(R.string.try_again) { _, _ ->
                        // keep trying
                        loadArchiveCalendar(onLoaded)
                    }
                    setNegativeButton(R.string.cancel, null)
                }.show()
            }
        }
    }
}
