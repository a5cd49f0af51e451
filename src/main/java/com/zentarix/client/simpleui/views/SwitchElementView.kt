/*
 * Shows one toggle element as a title, a description and a switch. `bind` fills them from a
 * `ToggleElement` and makes the whole row clickable, and a tap anywhere on the row acts like a tap
 * on the switch. `isActive` reports the switch's current checked state.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.simpleui.ToggleElement
import app.simpleui.databinding.SwitchElementBinding

class SwitchElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), ActiveStateProvider {
    private val binding = SwitchElementBinding.inflate(LayoutInflater.from(context), this)

    fun bind(e: ToggleElement) {
        binding.switchElementTitle.text = e.title
        // Lets links in the description text respond to taps.
        binding.switchElementDescription.movementMethod = LinkMovementMethod.getInstance()
        binding.switchElementDescription.text = e.description
        binding.switchElementSwitch.isChecked = e.checked
        binding.root.isFocusable = true
        binding.root.isClickable = true
        val outValue = TypedValue()
        // Resolves the theme's selectable background to a resource id, so the row shows touch
        // feedback.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        binding.root.setBackgroundResource(outValue.resourceId)
        // `performClick` toggles the switch the way a real tap would, so a listener set with
        // `setOnCheckedChangeListener` fires for row taps too.
        binding.root.setOnClickListener {
            clickSwitch()
        }
    }

    private fun clickSwitch() {
        binding.switchElementSwitch.performClick()
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        binding.switchElementSwitch.setOnCheckedChangeListener(listener)
    }

    override val isActive: Boolean get() = binding.switchElementSwitch.isChecked
}
