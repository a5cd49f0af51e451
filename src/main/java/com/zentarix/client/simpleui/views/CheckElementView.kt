/*
 * Shows a CheckboxElement as a horizontal row with a label and a checkbox, and reports its checked
 * state as isActive. bindElement copies the element's label and pre-checked value into the views,
 * then routes later check changes to the element's onCheckChanged callback. Clicking the label
 * toggles the checkbox. Only the label text is written into saved state; restoring it returns the
 * label after the superclass state.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import databinding.CheckElementBinding
import app.simpleui.CheckboxElement

class CheckElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), ActiveStateProvider {

    private val binding = CheckElementBinding.inflate(LayoutInflater.from(context), this)

    var labelText: CharSequence?
        get() = binding.labelView.text
        set(value) {
            binding.labelView.text = value
        }

    var checked: Boolean
        get() = binding.checkBox.isChecked
        set(value) {
            binding.checkBox.isChecked = value
        }

    init {
        orientation = HORIZONTAL
        isBaselineAligned = false

        binding.labelView.apply {
            // A label click is forwarded as a checkbox click, so the whole row toggles the
            // checkbox and fires its change listener.
            setOnClickListener(::onLabelClick)
            // Lets link spans in the label text respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun onLabelClick(view: View) {
        binding.checkBox.performClick()
    }

    private fun onCheckedChanged(e: CheckboxElement, checkBox: CompoundButton, checked: Boolean) {
        // If the element has no onCheckChanged callback, the change is ignored.
        e.onCheckChanged?.invoke(e, checked)
    }

    fun bindElement(e: CheckboxElement) {
        labelText = e.label
        // The old listener is removed first, so assigning isPreChecked below does not call the
        // onCheckChanged of an element bound earlier.
        binding.checkBox.setOnCheckedChangeListener(null)
        checked = e.isPreChecked
        // The lambda captures this element, so later toggles report it with the new checked value.
        setOnCheckedChangeListener { checkBox, checked -> onCheckedChanged(e, checkBox, checked) }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        labelText = savedState.label
    }

    /**
     * Only the label is added here; the checked state is left to the checkbox and the superclass
     * state.
     */
    override fun onSaveInstanceState(): Parcelable =
        SavedState(super.onSaveInstanceState()).also { result ->
            result.label = labelText
        }

    fun setOnCheckedChangeListener(onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        binding.checkBox.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    override val isActive: Boolean get() = binding.checkBox.isChecked

    private class SavedState : BaseSavedState {
        var label: CharSequence? = null

        constructor(superState: Parcelable?) : super(superState)

        private constructor(input: Parcel) : super(input) {
            // Fields must be read in the order writeToParcel writes them: superclass state first,
            // then the label.
            label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(input)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(label, out, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState = SavedState(source)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
