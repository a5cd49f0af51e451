/*
 * Lays out six CodeEditText cells in a row as one code entry and keeps their focus and contents in
 * step. Typing, deleting and pasting in a cell reach onDigitChanged, handleEmptyDigit or the paste
 * handler. These move focus between cells and report the joined code to the registered listener.
 * The shared isUpdating flag makes per-cell text callbacks ignored while this class writes cells
 * itself. Text color, tint and appearance are read from styled attributes once in init, and the
 * public setters re-apply them to every cell.
 */
package com.zentarix.client.simpleui.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import app.ext.getColorStateListCompat
import app.simpleui.R

class CodeWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.codeWidgetStyle,
    defStyleRes: Int = R.style.Widget_CodeWidget
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    interface OnCodeChangedListener {
        fun onCodeChanged(code: String)
    }

    /**
     * Cells in left-to-right order; the index in this list is the position used by all focus moves
     * and by joinDigits.
     */
    private val digitWidgets: List<CodeEditText>
    private var onCodeChangedListener: OnCodeChangedListener? = null
    private var onCompleteListener: (() -> Unit)? = null

    // Need this to prevent recursions when we update values programmatically
    private var isUpdating = false

    /**
     * Reads as six characters with a space for each empty cell. Writing assigns characters by
     * position, so "42" fills cells 0 and 1 and leaves the other cells as they were; characters
     * past the sixth are ignored, and a blank value clears every cell.
     */
    var code: String
        get() = joinDigits()
        set(value) {
            isUpdating = true
            if (value.trim().isNotEmpty()) {
                digitWidgets.forEachIndexed { index, editText ->
                    val num = value.getOrNull(index)?.toString() ?: ""
                    if (num.isNotEmpty()) {
                        editText.setText(num)
                    }
                }
                isUpdating = false
            } else {
                clear()
            }
        }

    private var textColors: ColorStateList? = null
    var textColor: ColorStateList?
        get() = textColors
        @SuppressLint("RestrictedApi")
        set(value) {
            // The equality check skips re-applying an unchanged value to all six cells.
            if (textColors == value) return
            textColors = value
            digitWidgets.forEach {
                it.setTextColor(value)
            }
        }

    private var indicatorColors: ColorStateList? = null
    var indicatorColor: ColorStateList?
        get() = indicatorColors
        set(value) {
            if (indicatorColors == value) return
            indicatorColors = value
            digitWidgets.forEach {
                ViewCompat.setBackgroundTintList(it, value)
            }
        }

    init {
        inflate(context, R.layout.code_widget, this)
        orientation = HORIZONTAL
        val widgets
                = listOf<CodeEditText>(
            findViewById(R.id.otp1),
            findViewById(R.id.otp2),
            findViewById(R.id.otp3),
            findViewById(R.id.otp4),
            findViewById(R.id.otp5),
            findViewById(R.id.otp6)
        )
        digitWidgets = widgets

        // Missing attributes fall back to defStyleAttr and defStyleRes; an absent text appearance
        // yields 0.
        val a = context.obtainStyledAttributes(attrs, R.styleable.CodeWidget, defStyleAttr, defStyleRes)
        val textAppearanceId = a.getResourceId(R.styleable.CodeWidget_textAppearance, 0)
        textColors = a.getColorStateListCompat(context, R.styleable.CodeWidget_textColor)
        indicatorColors = a.getColorStateListCompat(context, R.styleable.CodeWidget_indicatorColor)
        a.recycle()

        digitWidgets.forEachIndexed { index, view ->
            TextViewCompat.setTextAppearance(view, textAppearanceId)
            // Applied after the text appearance so an explicit textColor takes precedence over any
            // color the appearance sets.
            view.setTextColor(textColor)
            ViewCompat.setBackgroundTintList(
                view,
                indicatorColor
            )
            // Ignored while isUpdating is set, so writes made by this class do not trigger focus
            // moves again.
            view.onTextChangedListener = { newText ->
                if (!isUpdating) {
                    onDigitChanged(newText, index)
                }
            }
            view.onEmptyDelButtonClickListener = {
                handleEmptyDigit(index, true)
            }
            // Non-digits are stripped, so "12-34-56" becomes "123456" and focus goes to index 5,
            // the last cell. "123" puts focus on index 2. "12345678" gives index 7, which is out
            // of range, so the last cell is used. A single digit is left to the normal per-cell
            // path.
            view.onFullTextListener = { newText ->
                val codeString = newText.replace("\\D".toRegex(), "")
                if (codeString.length > 1) {
                    isUpdating = true
                    // Deferred to the next message so the cell finishes its own text handling
                    // before all cells are overwritten.
                    post {
                        // set code digits, extra characters are ignored by the setter
                        code = codeString
                        val fullCodeIndex = codeString.length - 1
                        val lastWidget = if (fullCodeIndex in 0..digitWidgets.lastIndex) {
                            digitWidgets[fullCodeIndex]
                        } else {
                            digitWidgets.last()
                        }
                        // set focus to the last digit
                        lastWidget.post {
                            lastWidget.requestFocus()
                            lastWidget.setSelection(lastWidget.text?.length ?: 0)
                        }
                        onCodeChangedListener?.onCodeChanged(code)
                        isUpdating = false
                    }
                }

            }
            // move cursor to the end
            view.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Posted so the caret is moved after the focus change has been processed,
                    // leaving it after any existing digit.
                    post {
                        view.text?.let { view.setSelection(it.length) }
                    }
                }
            }
        }
        // Done on the last cell consumes the action and fires onCompleteListener only when no cell
        // is empty. Otherwise it returns false and the default editor handling runs.
        digitWidgets.last().setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!joinDigits().contains(' ')) {
                    onCompleteListener?.invoke()
                    true
                } else false
            } else false
        }
    }

    fun setOnCodeChangedListener(listener: OnCodeChangedListener?) {
        onCodeChangedListener = listener
    }

    fun setOnCompleteListener(listener: (() -> Unit)?) {
        onCompleteListener = listener
    }

    fun setTextAppearance(resId: Int) {
        digitWidgets.forEach {
            TextViewCompat.setTextAppearance(
                it,
                resId
            )
        }
    }

    /**
     * Empties every cell with change callbacks suppressed and returns focus to the first cell. It
     * then reports six spaces as the current code.
     */
    fun clear() {
        isUpdating = true
        digitWidgets.forEach { it.setText("") }
        digitWidgets[0].requestFocus()

        onCodeChangedListener?.onCodeChanged(joinDigits())
        isUpdating = false
    }

    /**
     * Example: cells 1, 2, empty, 4, empty, empty join to "12 4  ", keeping the string six
     * characters long.
     */
    private fun joinDigits(): String {
        return digitWidgets.joinToString(separator = "") { widget ->
            if (widget.isEmpty()) {
                " "
            } else {
                widget.text.toString()
            }
        }
    }

    /**
     * Called in two cases:
     * 1) On empty del button click event (when event triggered by del key)
     * 2) After text is changed
     */
    private fun handleEmptyDigit(index: Int, clearPrevious: Boolean) {
        // With clearPrevious true, for delete on an empty cell, the previous cell is also emptied
        // and notification happens only in the posted block. With false, reached after text is
        // cleared, the previous cell only gains focus and the listener is called both now and when
        // the post runs. At index 0, only the current cell is touched.
        isUpdating = true
        // clear current cell if it has text
        if (!digitWidgets[index].text.isNullOrBlank()) {
            digitWidgets[index].apply {
                freezeTextChangeEvents = true
                setText(null)
                freezeTextChangeEvents = false
            }
        }
        // focus on previous cell if possible
        if (index > 0) {
            digitWidgets[index - 1].apply {
                post {
                    if (clearPrevious) {
                        freezeTextChangeEvents = true
                        setText(null)
                        freezeTextChangeEvents = false
                    }
                    requestFocus()
                    onCodeChangedListener?.onCodeChanged(joinDigits())
                }
            }
        }
        if (index > 0 && !clearPrevious) {
            onCodeChangedListener?.onCodeChanged(joinDigits())
        }
        isUpdating = false
    }

    /**
     * A non-blank entry moves focus forward except on the last cell. A blank one steps back
     * through handleEmptyDigit except on the first cell. The listener is notified in every case.
     */
    private fun onDigitChanged(newText: String, index: Int) {
        isUpdating = true
        if (!newText.isNullOrBlank() && index < digitWidgets.lastIndex) {
            digitWidgets[index + 1].requestFocus()
        } else {
            if (newText.isNullOrBlank() && index > 0) {
                handleEmptyDigit(index, false)
            }
        }
        onCodeChangedListener?.onCodeChanged(joinDigits())
        isUpdating = false
    }
}
