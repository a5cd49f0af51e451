/*
 * Wraps an inflated dropdown layout with a text field. setItems fills its adapter with the values
 * of a TextMapElement's textMap and shows the title as a hint. Error text is forwarded to the
 * layout, and the field's current text is returned as the button text.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import app.simpleui.R
import app.simpleui.TextMapElement
import app.simpleui.setLayoutError
import databinding.DropdownMenuElementBinding

class DropdownMenuElementView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ButtonTextProvider, TextChangeListener {

    private val binding: DropdownMenuElementBinding =
        DropdownMenuElementBinding.inflate(LayoutInflater.from(context), this)

    fun setItems(element: TextMapElement) {
        // Only the map values are shown, in the map's iteration order; the keys are not passed to
        // the adapter.
        val dataSource = element.textMap.values.toTypedArray()
        val adapter = ArrayAdapter(
            context, R.layout.dropdown_menu_item, dataSource
        )
        binding.dropdownMenuText.setAdapter(adapter)
        // With a null title, any hint already on the field is kept.
        if (element.title != null) {
            binding.dropdownMenuText.hint = element.title
        }

    }

    override fun onTextChanged(text: CharSequence?, isError: Boolean) {
        binding.dropdownMenu.setLayoutError(text, isError)
    }

    override fun getButtonText(): String {
        return binding.dropdownMenuText.text.toString()
    }

}
