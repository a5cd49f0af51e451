/*
 * Lets the user type a six-digit code, with one digit per cell. Each cell's listeners move focus
 * forward when it is filled and back when it is emptied. Pasted text with several digits is spread
 * across the cells. The suppressCallbacks flag stops the widget's own cell rewrites from
 * re-entering these handlers. Listeners receive the code with spaces marking empty cells, and the
 * enter action runs on Done only when every cell is filled.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.zentarix.client.simpleui.SimpleUiIds
import com.zentarix.client.simpleui.SimpleUiLayouts

/**
 * Widget for entering codes
 * Contains 6 number cells
 */
class EnterCodeWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The position of a cell in this list is the digit index that every handler below works with.
     */
    private val codeCells: List<CodeEditText>
    private var onCodeChanged: ((String) -> Unit)? = null

    /** Флаг для отключения колбеков во время программного обновления */
    private var suppressCallbacks: Boolean = false

    /**
     * Rebuilt on each read. An empty cell counts as a space, so digits in cells 0, 1 and 3 give
     * "12 4  ".
     */
    val code: String
        get() = buildCode()

    private var onEnterAction: (() -> Unit)? = null

    init {
        inflate(context, SimpleUiLayouts.enterCodeWidget, this)
        codeCells = listOf(
            findViewById(SimpleUiIds.otp1),
            findViewById(SimpleUiIds.otp2),
            findViewById(SimpleUiIds.otp3),
            findViewById(SimpleUiIds.otp4),
            findViewById(SimpleUiIds.otp5),
            findViewById(SimpleUiIds.otp6)
        )

        codeCells.forEachIndexed { index, editText ->

            editText.onTextChangedListener = onTextChanged@{ text ->
                if (suppressCallbacks) return@onTextChanged

                updateCodeFromText(text, index)
            }

            // Delete on an already empty cell also empties the previous cell and moves focus to
            // it.
            editText.onEmptyDelButtonClickListener = {
                clearCellAt(index, true)
            }

            editText.onFullTextListener = {
                val onlyNumbers = it.replace("\\D".toRegex(), "")
                if (onlyNumbers.count() > 1) {
                    suppressCallbacks = true
                    // Posted so the current edit finishes before other cells are rewritten.
                    // suppressCallbacks stays set until this block ends.
                    post {
                        setCode(onlyNumbers)

                        // Focus lands on the cell of the last pasted digit, index 3 for "1234".
                        // Eight digits give index 7, which is out of range, so the last cell is
                        // used.
                        val positionToFocus = onlyNumbers.lastIndex
                        val cell = if (positionToFocus in codeCells.indices) {
                            codeCells[positionToFocus]
                        } else {
                            lastCellOf()
                        }

                        cell
                            .post {
                                cell.requestFocus()
                                cell.setSelection(cell.text?.length ?: 0)
                            }


                        // Reported once here, because the per-cell callbacks were suppressed while
                        // the cells were filled.
                        onCodeChanged?.invoke(code)
                        suppressCallbacks = false
                    }
                }
            }

            editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Posted so the cursor moves to the end after focus handling has run.
                    post { editText.text?.let { editText.setSelection(it.length) } }
                }
            }
        }

        lastCellOf().setOnEditorActionListener { _, actionId, _ ->
            when {
                // The action is accepted only when removing spaces still leaves six characters,
                // meaning no cell is empty.
                actionId == EditorInfo.IME_ACTION_DONE && buildCode().replace(" ", "").length == codeCells.size -> {
                    onEnterAction?.invoke()
                    true
                }

                else -> false
            }
        }
    }


    private fun lastCellOf() = codeCells.last()

    /**
     * Сбросить указанную ячейку, перейти к предыдущей
     * При delButton поведение меняется
     */
    private fun clearCellAt(i: Int, delButton: Boolean) {
        suppressCallbacks = true

        if (!codeCells[i].text.isNullOrBlank()) {
            codeCells[i].freezeTextChangeEvents = true
            codeCells[i].setText(null)
            codeCells[i].freezeTextChangeEvents = false
        }

        // The first cell has no previous cell, so clearing index 0 only empties it.
        if (i > 0) {
            val cell = codeCells[i - 1]
            cell.post {
                // Only the delete-button path also empties the previous cell. A cell emptied by
                // typing just sends focus back.
                if (delButton) {
                    cell.freezeTextChangeEvents = true
                    cell.setText(null)
                    cell.freezeTextChangeEvents = false
                }

                cell.requestFocus()
                onCodeChanged?.invoke(code)
            }
        }

        // On the typing path the code is reported now and again after the posted focus change.
        if (i > 0 && !delButton) onCodeChanged?.invoke(buildCode())
        suppressCallbacks = false
    }

    private fun updateCodeFromText(text: String, index: Int) {
        suppressCallbacks = true

        // Any error set on a cell is removed from all cells as soon as the user edits.
        if (codeCells.any { it.error != null }) codeCells.forEach { it.error = null }

        when {
            text.isNotBlank() && index < codeCells.lastIndex -> codeCells[index + 1].requestFocus()
            text.isBlank() && index > 0 -> clearCellAt(index, false)
        }

        onCodeChanged?.invoke(buildCode())
        suppressCallbacks = false
    }

    private fun buildCode(): String = codeCells.joinToString("") { if (it.isEmpty()) " " else "${it.text}" }

    /**
     * Blank input clears everything. Otherwise characters go in by position, and cells past the
     * input's length keep their text, so "12" over a full code changes only the first two cells.
     */
    fun setCode(code: String) {
        suppressCallbacks = true
        when {
            code.trim().isEmpty() -> clearAll()
            else -> codeCells.forEachIndexed { i, editText ->
                val char = code.getOrNull(i)?.toString().orEmpty()
                if (char.isNotEmpty()) editText.setText(char)
            }
        }
        suppressCallbacks = false
    }

    fun clearAll() {
        suppressCallbacks = true
        codeCells.forEach { it.setText("") }
        codeCells.first().requestFocus()
        onCodeChanged?.invoke(buildCode())
        suppressCallbacks = false
    }

    fun setOnCodeChangedListener(listener: ((String) -> Unit)?) {
        onCodeChanged = listener
    }

    fun setOnEnterActionListener(listener: (() -> Unit)?) {
        onEnterAction = listener
    }


}
