/*
 * Binds the per-day checkboxes, labels and TimeFrameView rows of a weekly layout, looking each up
 * once by id and keying it by Weekday. Listeners passed in by a caller are wrapped so that each
 * one fires with the weekday of the view that raised it. setSchedule only adds selections to the
 * rows, and setDayEnabled dims a day and hides its checkbox. The caller therefore decides what is
 * shown and in what order.
 */
package com.zentarix.client.ui.recordingschedule

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zentarix.client.R
import com.zentarix.client.simpleui.views.TimeFrameView
import schedule.Weekday

class WeekScheduleView(root: ConstraintLayout) {

    private val context = root.context
    /**
     * Each map is filled for MON through SUN only; the !! and getValue lookups below throw for any
     * other key.
     */
    private val checkBoxes = HashMap<Weekday, CheckBox>().apply {
        put(Weekday.MON, root.findViewById(R.id.cbx_mon))
        put(Weekday.TUE, root.findViewById(R.id.cbx_tue))
        put(Weekday.WED, root.findViewById(R.id.cbx_wed))
        put(Weekday.THU, root.findViewById(R.id.cbx_thu))
        put(Weekday.FRI, root.findViewById(R.id.cbx_fri))
        put(Weekday.SAT, root.findViewById(R.id.cbx_sat))
        put(Weekday.SUN, root.findViewById(R.id.cbx_sun))
    }
    private val dayLabels = HashMap<Weekday, TextView>().apply {
        put(Weekday.MON, root.findViewById(R.id.day_label_mon))
        put(Weekday.TUE, root.findViewById(R.id.day_label_tue))
        put(Weekday.WED, root.findViewById(R.id.day_label_wed))
        put(Weekday.THU, root.findViewById(R.id.day_label_thu))
        put(Weekday.FRI, root.findViewById(R.id.day_label_fri))
        put(Weekday.SAT, root.findViewById(R.id.day_label_sat))
        put(Weekday.SUN, root.findViewById(R.id.day_label_sun))
    }
    private val timeFrames = HashMap<Weekday, TimeFrameView>().apply {
        put(Weekday.MON, root.findViewById(R.id.time_frame_mon))
        put(Weekday.TUE, root.findViewById(R.id.time_frame_tue))
        put(Weekday.WED, root.findViewById(R.id.time_frame_wed))
        put(Weekday.THU, root.findViewById(R.id.time_frame_thu))
        put(Weekday.FRI, root.findViewById(R.id.time_frame_fri))
        put(Weekday.SAT, root.findViewById(R.id.time_frame_sat))
        put(Weekday.SUN, root.findViewById(R.id.time_frame_sun))
    }

    private fun onDayChecked(
        listener: (Weekday, Boolean) -> Unit,
        day: Weekday,
        button: CompoundButton,
        checked: Boolean
    ) {
        listener.invoke(day, checked)
    }

    private fun onTimeFrameClick(listener: (Weekday) -> Unit, day: Weekday, v: View) {
        listener.invoke(day)
    }

    /**
     * Returning true consumes the long press, so no regular click follows it.
     */
    private fun onTimeFrameLongClick(listener: (Weekday) -> Unit, day: Weekday, v: View): Boolean {
        listener.invoke(day)
        return true
    }

    fun setOnDayCheckedListener(listener: (Weekday, Boolean) -> Unit) {
        // A view holds one OnCheckedChangeListener, so calling this again replaces the earlier
        // listener on every checkbox.
        for ((day, checkBox) in checkBoxes) {
            checkBox.setOnCheckedChangeListener { button, checked ->
                onDayChecked(listener, day, button, checked)
            }
        }
    }

    /**
     * Builds a new map of check states that also includes hidden checkboxes.
     */
    fun getDayChecks(): Map<Weekday, Boolean> = checkBoxes.mapValues {
        it.value.isChecked
    }

    fun isAnyChecked(): Boolean = getDayChecks().values.any { it }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE checkboxes both count as not shown.
     */
    fun isAnyVisible(): Boolean = checkBoxes.values.any { it.visibility == View.VISIBLE }

    /**
     * GONE also releases the checkboxes' layout space, unlike INVISIBLE.
     */
    fun setDaysVisible(value: Boolean) {
        for (checkBox in checkBoxes.values) {
            checkBox.visibility = if (value) View.VISIBLE else View.GONE
        }
    }

    /**
     * Setting isChecked from code fires the listener registered by setOnDayCheckedListener
     * whenever the state actually changes.
     */
    fun setDayChecked(weekDay: Weekday, checked: Boolean) {
        checkBoxes[weekDay]!!.apply {
            isChecked = checked
        }
    }

    fun setOnTimeFrameClickListener(listener: (Weekday) -> Unit) {
        for ((day, timeFrame) in timeFrames) {
            timeFrame.setOnClickListener { v -> onTimeFrameClick(listener, day, v) }
        }
    }

    fun setOnTimeFrameLongClickListener(listener: (Weekday) -> Unit) {
        for ((day, timeFrame) in timeFrames) {
            timeFrame.setOnLongClickListener { v -> onTimeFrameLongClick(listener, day, v) }
        }
    }

    /**
     * Adds each cut as a selection and removes none; weekdays absent from the map keep their rows
     * as they were.
     */
    fun setSchedule(newSchedule: Map<Weekday, List<ScheduleCut>>) {
        for ((day, cuts) in newSchedule) {
            val timeFrame = timeFrames[day]!!
            for (cut in cuts) {
                timeFrame.addSelection(cut.toTimeFrameView(context))
            }
        }
    }

    /**
     * Example: with all seven checkboxes shown, disabling every day in turn gives INVISIBLE each
     * time, because the day's own box is still VISIBLE when counted; only after
     * setDaysVisible(false) does a call give GONE.
     */
    fun setDayEnabled(weekDay: Weekday, enabled: Boolean) {
        timeFrames[weekDay]!!.apply {
            isEnabled = enabled
            // Disabled days are dimmed to half alpha, and the label below gets the same value.
            alpha = if (enabled) 1f else .5f
        }
        // This checkbox is hidden whatever enabled is. isAnyVisible runs before the change and still
        // counts this checkbox, so the first disabled day becomes INVISIBLE.
        checkBoxes.getValue(weekDay).apply {
            // Keeps the column's space while other day checkboxes are shown
            visibility = if (isAnyVisible()) View.INVISIBLE else View.GONE
            isEnabled = enabled
        }
        dayLabels.getValue(weekDay).apply {
            alpha = if (enabled) 1.0f else .5f
        }
    }

    /**
     * Each box that was checked fires the check listener once as it is cleared.
     */
    fun clearChecks() {
        for (checkBox in checkBoxes.values) {
            checkBox.isChecked = false
        }
    }
}
