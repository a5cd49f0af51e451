/*
 * Hosts one text editor in a settings row. bindRow copies an EditableRow's text and length limits
 * into the editor, and each user edit is reported with this holder so the caller can find the row
 * that changed. The watcher is detached while bound text is set, so that text is not echoed back
 * as an edit. The length limits are enforced by two input filters, which are rebuilt only when the
 * limits change.
 */
package ui.osd

import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TextEditorBinding

class EditableViewHolder(
    private val binding: TextEditorBinding,
    onTextChanged: (EditableViewHolder, CharSequence) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * These start at 0 and Int.MAX_VALUE, so a row with exactly these limits never installs any
     * filters.
     */
    private var minLength: Int = 0
    private var maxLength: Int = Int.MAX_VALUE
    private val textWatcher = EditableTextWatcher(onTextChanged, this)

    init {
        binding.editor.addTextChangedListener(textWatcher)
        // Hides the soft keyboard once the editor loses focus.
        binding.editor.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val controller = ViewCompat.getWindowInsetsController(v)
                controller?.hide(WindowInsetsCompat.Type.ime())
            }
        }
    }

    fun bindRow(row: EditableRow) {
        // Text is replaced only while the editor is unfocused, so a rebind caused by the user's
        // own edit cannot overwrite what is being typed.
        if (binding.editor.text.toString() != row.content.toString() && !binding.editor.isFocused) {
            binding.editor.removeTextChangedListener(textWatcher)
            binding.editor.setTextKeepState(row.content)
            binding.editor.addTextChangedListener(textWatcher)
        }

        if (minLength != row.minContentLength || maxLength != row.maxContentLength) {
            minLength = row.minContentLength
            maxLength = row.maxContentLength
            // Filters run in array order, so the minimum check sees an edit before LengthFilter
            // trims it to maxLength.
            binding.editor.filters =
                arrayOf(MinLengthFilter(minLength), InputFilter.LengthFilter(maxLength))
        }
    }

    private class EditableTextWatcher(
        val onTextChanged: (EditableViewHolder, CharSequence) -> Unit,
        val holder: EditableViewHolder
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {

        }

        /**
         * Only the final text is forwarded, and a null Editable is reported as an empty string.
         */
        override fun afterTextChanged(s: Editable?) {
            onTextChanged.invoke(holder, s ?: "")
        }
    }

    private class MinLengthFilter(val minLength: Int) : InputFilter {
        override fun filter(
            source: CharSequence,
            sourceStart: Int,
            sourceEnd: Int,
            dest: Spanned,
            destStart: Int,
            destEnd: Int
        ): CharSequence? {
            // remainingLen is the length after the edit: for dest "abcd", deleting 2..4 with an
            // empty source gives 4 - 2 + 0 = 2.
            val currentLen = dest.length
            val removedLen = destEnd - destStart
            val addedLen = sourceEnd - sourceStart
            val remainingLen = currentLen - removedLen + addedLen

            // Keep the current text when removing chars would leave it shorter than minLength; otherwise return null to accept the change
            if (remainingLen < minLength && addedLen <= removedLen) {
                val sb = SpannableStringBuilder(dest)
                sb.replace(destStart, destEnd, source, sourceStart, sourceEnd)
                // With minLength 3, that example builds "ab", so the removed "cd" is returned as
                // its own replacement and "abcd" is left as it was.
                return if (sb.length <= minLength) {
                    dest.subSequence(destStart, destEnd) // Text shorter than minLength not allowed
                } else {
                    sb.subSequence(0, minLength)
                }
            }

            return null
        }
    }
}
