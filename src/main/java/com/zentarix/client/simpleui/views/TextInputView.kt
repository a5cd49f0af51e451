/*
 * Shows one labelled text field. `bind` sets up its label, optional length limit, input type, end
 * icon and hint from a `TextInputElement`. Callers can watch edits with `addTextWatcher`. Errors
 * are shown through `onTextChanged`, and the current text is returned as the button text.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.simpleui.InputKind
import app.simpleui.TextInputElement
import app.simpleui.setLayoutError
import app.simpleui.databinding.TextInputBinding
import com.google.android.material.textfield.TextInputLayout

class TextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), ButtonTextProvider,
    TextChangeListener {
    private val binding = TextInputBinding.inflate(LayoutInflater.from(context), this)

    fun addTextWatcher(listener: TextWatcher) {
        binding.textInputEditText.addTextChangedListener(listener)
    }

    fun bind(e: TextInputElement) {
        binding.textInputLabel.text = e.label
        // When a limit is given, this replaces all existing input filters with a single length
        // filter. With no limit, the filters are left as they are.
        e.lengthLimit?.let { limit ->
            val filter = InputFilter.LengthFilter(limit)
            binding.textInputEditText.filters = listOf(filter).toTypedArray()
        }
        // Setting a password input type switches the field to a monospace typeface, so the
        // typeface is saved here and put back afterwards.
        val font = binding.textInputEditText.typeface
        when (e.type) {
            InputKind.EMAIL -> {
                binding.textInputEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                binding.textInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
            }
            InputKind.PASSWORD -> {
                binding.textInputEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Password fields get a show/hide toggle. Email and plain text fields get no end
                // icon.
                binding.textInputLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            }
            InputKind.TEXT -> {
                binding.textInputEditText.inputType =
                    InputType.TYPE_CLASS_TEXT
                binding.textInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
            }
        }
        binding.textInputEditText.typeface = font
        binding.textInputEditText.hint = e.placeholder
    }


    override fun onTextChanged(text: CharSequence?, isError: Boolean) {
        // Passes the message and error flag to `setLayoutError` on the surrounding layout.
        binding.textInputLayout.setLayoutError(text, isError)
    }

    /**
     * Returns the text currently typed in the field.
     */
    override fun getButtonText() = binding.textInputEditText.text.toString()
}
