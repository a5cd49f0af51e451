/*
 * Handles code entry in a field that keeps only the latest typed character after each edit,
 * reports changes and detects delete presses on an empty field. Input first passes
 * MaxLengthFilter, which reports multi-character insertions such as pastes through
 * onFullTextListener and trims the field to two characters. TextChangeWatcher then collapses two
 * characters to the last one and notifies onTextChangedListener. The input connection wrappers
 * report a backspace on an empty field through onEmptyDelButtonClickListener.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DEL
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

/**
 * Specialized text field for use in code input forms.
 */
class CodeEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs),
    TextInput {
    var onFullTextListener: ((String) -> Unit)? = null

    var onTextChangedListener: ((String) -> Unit)? = null

    /**
     * The filter lambda reads this getter on every call, so a listener assigned after construction
     * is still used.
     */
    private val listener: ((String) -> Unit)?
        get() = onFullTextListener

    var onEmptyDelButtonClickListener: (() -> Unit)? = null

    /**
     * While true, the watcher still collapses the text but does not call onTextChangedListener.
     */
    var freezeTextChangeEvents: Boolean = false

    /**
     * Both wrappers pass every call on to the connection from super and only add the empty-field
     * delete check.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and newer use sendKeyEvent
            DelKeyConnection(this, connection) { onEmptyDelButtonClickListener?.invoke() }
        } else {
            // older Android versions use deleteSurroundingText
            DelSurroundConnection(this, connection) { onEmptyDelButtonClickListener?.invoke() }
        }
    }

    init {
        filters = arrayOf<InputFilter>(
            MaxLengthFilter(2) {
                // Example: pasting "1234" into the empty field sends "1234" here, the filter keeps
                // "12", and the watcher collapses it to "2".
                listener?.invoke(it)
            }
        )
        addTextChangedListener(TextChangeWatcher(2, this))
    }

    override fun onSelectionChanged(viewSelectionStart: Int, viewSelectionEnd: Int) {
        // forbid moving cursor into empty space
        if (viewSelectionStart == 0 && (text?.length ?: 0) > 0) {
            setSelection(1)
        } else {
            super.onSelectionChanged(viewSelectionStart, viewSelectionEnd)
        }
    }

    override fun isEmpty(): Boolean {
        // Null or whitespace-only text counts as empty.
        return text?.toString()?.isBlank() != false
    }

    private class DelSurroundConnection(
        private val parent: TextInput,
        target: InputConnection?,
        private val onDelPressed: () -> Unit
    ) : InputConnectionWrapper(target, true) {
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // delete preceding char (to the left of cursor)
            val text: Editable? = parent.getText()
            // This fires when the field is empty or the cursor is at the start, and the delete is
            // still passed on.
            if (parent.isEmpty() || text != null && Selection.getSelectionStart(text) == 0) {
                onDelPressed.invoke()
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            return super.sendKeyEvent(event)
        }
    }

    private class DelKeyConnection(
        private val parent: TextInput,
        target: InputConnection?,
        private val onDelPressed: () -> Unit
    ) : InputConnectionWrapper(target, true) {
        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            // Only the key-up event is checked, so one press reports once, not once for down and
            // again for up.
            if (event!!.action == ACTION_UP && event.keyCode == KEYCODE_DEL && parent.isEmpty()) {
                onDelPressed.invoke()
            }
            // android-style deletion event - press DEL key
            return super.sendKeyEvent(event)
        }
    }

    private class TextChangeWatcher(
        private val triggerLength: Int,
        private val editText: CodeEditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // nop
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // nop
        }

        override fun afterTextChanged(s: Editable?) {
            s?.let {
                if (it.length == triggerLength) {
                    // Example: "5" plus typed "7" gives "57", which becomes "7". The replace
                    // re-enters this method with the one-character text, so the listener is also
                    // notified from that nested call.
                    it.replace(0, triggerLength, it[triggerLength - 1].toString())
                }
            }
            if (!editText.freezeTextChangeEvents) {
                editText.onTextChangedListener?.invoke(s?.toString().orEmpty())
            }
        }
    }

    class MaxLengthFilter(private val maxLength: Int, private val originalTextListener: (String) -> Unit) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // restricting to maxLength chars
            val keep = maxLength - (dest.length - (dend - dstart))
            if (source.length > 1 && end > start && end - start > 0) {
                originalTextListener(source.substring(start until end))
            }
            return when {
                keep <= 0 -> ""
                // Returning null accepts the source unchanged.
                keep >= end - start -> null // no change
                else -> {
                    // don't split a surrogate pair
                    var sub = start + keep
                    // The cut point moves back before a high surrogate so a pair is not split. If
                    // nothing is left, the insertion is dropped.
                    if (Character.isHighSurrogate(source[sub - 1])) {
                        --sub
                        if (sub == start) {
                            return ""
                        }
                    }
                    source.subSequence(start, sub)
                }
            }
        }
    }
}
