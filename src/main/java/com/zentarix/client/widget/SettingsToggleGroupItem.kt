/*
 * A settings row holding a MaterialButtonToggleGroup whose buttons are built from text entries,
 * taken from the android:entries attribute or passed to setEntries. Each button's view id equals
 * its entry index, so value reads and writes the checked index directly. The last value set is
 * kept as a baseline, and isActive compares it with the current check. A private relay turns the
 * group's check events into value-changed callbacks, reporting only buttons that become checked.
 */
package com.zentarix.client.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.zentarix.client.R

class SettingsToggleGroupItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.Widget_App_SettingsToggleGroupItem,
) : RelativeLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
),
    ActionAvailability {

    private val toggleGroup: MaterialButtonToggleGroup

    private var selectedValue: Int = 0

    private val checkedListener = CheckedChangeRelay()

    /**
     * The layout can be replaced through android:layout; whichever layout is used must contain a
     * view with id toggle_group.
     */
    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.SettingsToggleGroupItem,
            defStyleAttr,
            defStyleRes
        )
        try {
            View.inflate(
                context,
                typedArray
                    .getResourceId(
                        R.styleable.SettingsToggleGroupItem_android_layout,
                        R.layout.settings_toggle_group_item
                    ),
                this
            )
            toggleGroup = findViewById(R.id.toggle_group)
            // Registered once here; setEntries replaces the buttons but keeps this listener.
            toggleGroup.addOnButtonCheckedListener(checkedListener)

            if (typedArray.hasValue(R.styleable.SettingsToggleGroupItem_android_entries)) {
                val entries = typedArray.getTextArray(R.styleable.SettingsToggleGroupItem_android_entries)
                setEntries(entries)
            }
        } finally {
            // Runs even when inflation or setEntries throws, for example when there are fewer than
            // two XML entries.
            typedArray.recycle()
        }
    }

    fun setEntries(entries: Array<CharSequence>) {
        // Rejected before any existing buttons are removed, so a failed call leaves the group
        // unchanged.
        if (entries.size < 2) {
            throw IllegalArgumentException("Minimum quantity: 2")
        }
        toggleGroup.removeAllViews()
        entries.forEachIndexed { index, text ->
            val button = MaterialButton(toggleGroup.context)
                .apply {
                    // Ids match entry positions. For entries A, B and C, checking B makes value 1.
                    id = index
                    setText(text)
                }
            // Zero width with weight 1 gives every button an equal share of the row width.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            toggleGroup.addView(button, params)
        }
    }

    /**
     * The getter returns View.NO_ID (-1) when no button is checked. The setter stores the baseline
     * before checking, so isActive is false right after setting the id of an existing button.
     */
    var value: Int
        get() = toggleGroup.checkedButtonId
        set(newValue) {
            selectedValue = newValue
            toggleGroup.check(newValue)
        }

    // True when the checked button differs from the value that was last set.
    override fun isActive(): Boolean {
        return value != selectedValue
    }

    /**
     * Passing null stops notifications; the relay itself stays registered with the group.
     */
    fun setOnValueChangedListener(listener: OnValueChangedListener?) {
        checkedListener.setListener(
            listener
        )
    }

    interface OnValueChangedListener {
        fun onValueChanged(value: Int)
    }

    private class CheckedChangeRelay : MaterialButtonToggleGroup.OnButtonCheckedListener {
        private var listener: OnValueChangedListener? = null

        override fun onButtonChecked(
            group: MaterialButtonToggleGroup,
            checkedId: Int,
            isChecked: Boolean,
        ) {
            // Uncheck events are ignored; only the id of a button that becomes checked is passed
            // on.
            if (isChecked) {
                listener?.onValueChanged(checkedId)
            }
        }

        fun setListener(listener: OnValueChangedListener?) {
            this.listener = listener
        }
    }
}
