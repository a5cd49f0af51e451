/*
 * Adds to `LabeledButtonLayout` by inflating a layout into itself and handing the inflated button
 * to the parent class as `buttonView`.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import app.simpleui.databinding.TextButtonElementBinding

class TextButtonElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LabeledButtonLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val binding =
        TextButtonElementBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Reads from the binding on every access, so it always returns the button that was inflated in
     * this instance.
     */
    override val buttonView: Button
        get() = binding.textButtonView
}
