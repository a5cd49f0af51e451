/*
 * Supplies LabeledButtonLayout with its button by inflating ButtonElementBinding into this layout
 * and returning the binding's buttonView.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import databinding.ButtonElementBinding

class ButtonElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LabeledButtonLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Passing this as the parent places the inflated views inside this layout when it is
     * constructed, so buttonView can be read right away.
     */
    private val binding = ButtonElementBinding.inflate(LayoutInflater.from(context), this)
    override val buttonView: Button
        get() = binding.buttonView
}
