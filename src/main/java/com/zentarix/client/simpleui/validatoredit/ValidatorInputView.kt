/*
 * A text field with suggestions that checks its input against the controller's local rules and
 * then asks a remote validator, showing a progress indicator or a retry countdown beside the
 * field. User edits clear all pending work and, once the rules pass, schedule validation after the
 * rules' delay; choosing a suggestion or pressing Done, Search or Enter acts at once. Remote
 * results come back through stateCallback, which updates the indicator and the helper text; a
 * failure starts a countdown that retries when it reaches zero. The updatingText flag keeps text
 * set by code from counting as a user edit.
 */
package com.zentarix.client.simpleui.validatoredit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.simpleui.StringResources
import app.simpleui.setLayoutError
import app.ui.common.getParentViews
import com.zentarix.client.simpleui.validatoredit.model.CountDownExtraState
import com.zentarix.client.simpleui.validatoredit.model.ExtraState
import com.zentarix.client.simpleui.validatoredit.model.ExtraStateHolder
import com.zentarix.client.simpleui.validatoredit.model.ForcedState
import com.zentarix.client.simpleui.validatoredit.model.IdleState
import com.zentarix.client.simpleui.views.TextChangeListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import databinding.ValidatorInputBinding
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class ValidatorInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    validatorConfig: ValidatorFieldController? = null
) : ConstraintLayout(context, attrs), TextChangeListener {
    private val binding: ValidatorInputBinding

    /**
     * Holds the delayed validation tasks that afterTextChanged schedules; clearState removes every
     * pending callback on it.
     */
    private val handler = Handler()
    private var validatorConfig: ValidatorFieldController? = validatorConfig
    /**
     * Mutated only inside renderExtraState blocks, which run through extraLayout.post.
     */
    private val extraStateModel = ExtraStateHolder()
    /**
     * The setter also hands the adapter to the text field; the call in init passes null because
     * the field is still unset there.
     */
    var adapter: ValidatorPromptAdapter? = null
        set(value) {
            field = value
            binding.autoCompleteTextView.setAdapter(value)
        }
    /**
     * True while applyPromptItem sets the text, so textWatcher skips that edit and leaves
     * currentItem in place.
     */
    private var updatingText = false

    /**
     * The suggestion last applied; any user edit resets it to null, and it is saved with the
     * instance state.
     */
    private var currentItem: ValidatorViewPromptItem? = null

    /**
     * Обратный отсчёт до повторной удалённой проверки после ошибки
     */
    private val debouncer = CountdownTimer(
        countdownFrom = VALIDATE_ASYNC_DELAY_SECONDS,
        onTick = { seconds ->
            postExtraStateTask {
                it.countDown(seconds)
            }
            if (seconds == 0) {
                validateAsync()
            }
        }
    )

    /**
     * Prepared shows progress, Succeeded hides it, and Failed hides it and starts the retry
     * countdown; in each case the helper text is rebuilt from the text, the current item and the
     * call state.
     */
    private val stateCallback: (NetworkCallState<Boolean>) -> Unit = { state ->
        when (state) {
            is NetworkCallState.Prepared -> postExtraStateTask {
                it.setForced(true)
            }
            is NetworkCallState.Succeeded -> postExtraStateTask {
                it.setForced(false)
            }
            is NetworkCallState.Failed -> {
                postExtraStateTask {
                    it.setForced(false)
                }
                debouncer.startCountdownAtFixedRate()
            }
        }
        val helperText =
            validatorConfiguration?.messages?.buildHelperText(
                context,
                text,
                currentItem,
                state,
            )
        binding.validatorTextInputLayout.helperText = helperText
    }

    /**
     * extraLayout changes size when it switches between the progress indicator and the retry
     * button, so its position is recomputed after each layout.
     */
    private val layoutChangeListener = OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        repositionExtraLayout()
    }

    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        onItemClick(position)
    }

    private val textWatcher = object : TextWatcher {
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

        // Keeps the helper text through clearState(false), then replaces it. Because clearState
        // drops earlier delayed tasks, each keystroke restarts the delay: two characters typed
        // within validationDelay leave only the second task to run.
        override fun afterTextChanged(s: Editable) = if (updatingText) Unit else run {
            currentItem = null
            clearState(false)
            // обновить хелпер как только пользователь начал вводить текст,
            // сбросив при этом предыдущее значение
            val helper = validatorConfiguration?.messages?.buildHelperText(
                context,
                text
            )
            binding.validatorTextInputLayout.helperText = helper

            val rules = validatorConfiguration?.rules
            if (rules?.isValid(s) == true) {
                handler.postDelayed(
                    { resetValidation() },
                    rules.validationDelay
                )
            }
        }
    }

    init {
        val layoutInflater = LayoutInflater.from(context)
        binding = ValidatorInputBinding.inflate(layoutInflater, this)
        binding.autoCompleteTextView.setAdapter(adapter)
        // Suggestions appear from the first typed character.
        binding.autoCompleteTextView.threshold = 1
        binding.autoCompleteTextView.onItemClickListener = itemClickListener
        binding.autoCompleteTextView.setOnEditorActionListener { _, actionId, event ->
            onEditorAction(
                actionId,
                event
            )
        }
        binding.extraRetryButton.setOnClickListener { onRetryClick() }
        binding.autoCompleteTextView.addTextChangedListener(textWatcher)
        binding.extraLayout.addOnLayoutChangeListener(layoutChangeListener)

        // The constructor assigns the field directly, so there is no previous controller to clear
        // here.
        validatorConfig?.updateHintAndHelper(this)
    }

    /**
     * For Done or Search, text that passes the rules only hides the keyboard. Otherwise, including
     * when there are no rules, resetValidation runs. Both branches consume the action. Other
     * actions are handled the same way only for an Enter key-up event; everything else returns
     * false.
     */
    private fun onEditorAction(actionId: Int, event: KeyEvent?) = when (actionId) {
        EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE ->
            when (validatorConfig?.rules?.isValid(binding.autoCompleteTextView.text)) {
                true -> {
                    ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
                    true
                }
                else -> true.also { resetValidation() }
            }
        else -> event?.takeIf { it.action == KeyEvent.ACTION_UP }
            ?.takeIf { it.keyCode == KeyEvent.KEYCODE_ENTER }
            ?.let {
                when (validatorConfig?.rules?.isValid(binding.autoCompleteTextView.text)) {
                    true -> {
                        ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
                        true
                    }
                    else -> true.also { resetValidation() }
                }
            } ?: false
    }

    private fun onRetryClick() {
        resetValidation()
    }

    private fun onItemClick(position: Int) {
        // A null prompt for the position is ignored.
        adapter?.promptAt(index = position)?.let(::applyPromptItem)
    }

    /**
     * Does nothing beyond clearing the error when there is no remote validator.
     */
    private fun validateAsync() {
        clearError()

        validatorConfig?.remoteValidator?.validateRemotely(
            binding.autoCompleteTextView.text.toString(),
            stateCallback
        )
    }

    /**
     * Sums the tops of the ancestors returned for the text field's parent, stopping before
     * validatorTextInputLayout, then centers extraLayout on the text field. With tops of 8 and 16,
     * a text height of 56 and a layout height of 24, the top margin is 24 + (56 - 24) / 2 = 40.
     */
    private fun repositionExtraLayout() {
        val layoutHeight = binding.extraLayout.height
        val secondaryPositions = (binding.autoCompleteTextView.parent as View)
            .getParentViews()
            .takeWhile { it !== binding.validatorTextInputLayout }
            .map { it.top }
            .sum()
        val relativeTop =
            secondaryPositions + ((binding.autoCompleteTextView.height - layoutHeight) / 2f)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        // Keeps the end margin that extraLayout declares, or 0 if its params carry no margins.
        constraintSet.connect(
            binding.extraLayout.id,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END,
            (binding.extraLayout.layoutParams as? MarginLayoutParams)
                ?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0,
        )
        constraintSet.connect(
            binding.extraLayout.id,
            ConstraintSet.TOP,
            binding.validatorTextInputLayout.id,
            ConstraintSet.TOP,
            relativeTop.roundToInt(),
        )
        constraintSet.applyTo(this)
    }

    /**
     * Sets the text without triggering the watcher, then validates at once instead of waiting for
     * the rules' delay.
     */
    private fun applyPromptItem(item: ValidatorViewPromptItem) {
        updatingText = true

        currentItem = item

        // Rules may reformat the prompt; otherwise the raw prompt text is used.
        val text = validatorConfig?.rules?.formatPrompt(item) ?: item.promptText

        // ставим каретку в конец текста
        binding.autoCompleteTextView.setText(text)
        binding.autoCompleteTextView.setSelection(binding.autoCompleteTextView.text.length)

        val helper =
            validatorConfig?.messages?.buildHelperText(
                context,
                text,
                currentItem,
            )
        binding.validatorTextInputLayout.helperText = helper

        // The controller is refreshed only after the new text and helper are in place.
        validatorConfig?.refresh(this)

        resetValidation()

        updatingText = false
    }

    /**
     * The block mutates the holder and returns the state to draw. A null result or any other state
     * type leaves the views unchanged.
     */
    private fun renderExtraState(block: (ExtraStateHolder) -> ExtraState?) {
        val state = block(extraStateModel)
        when (state) {
            is CountDownExtraState -> {
                binding.extraProgress.hide()
                binding.extraRetryButton.visibility = VISIBLE
                binding.extraRetryButton.text =
                    context.getString(StringResources.retryCountdown, state.seconds)
            }
            ForcedState -> {
                binding.extraRetryButton.visibility = GONE
                binding.extraProgress.show()
            }
            IdleState -> {
                binding.extraRetryButton.visibility = GONE
                binding.extraProgress.hide()
            }
            else -> Unit
        }
    }

    /**
     * Keeps the current helper text and starts a fresh check right away.
     */
    private fun resetValidation() {
        clearState(false)
        validateInput()
    }

    /**
     * Stops every pending source of updates: the countdown, delayed validations, the indicator
     * state and the remote call. Only then is the error cleared. The helper text is removed unless
     * the caller passes false.
     */
    private fun clearState(removeHelperText: Boolean = true) {
        debouncer.cancel()
        handler.removeCallbacksAndMessages(null)
        postExtraStateTask {
            it.reset()
        }
        validatorConfig?.remoteValidator?.cancel()
        clearError()
        if (removeHelperText) {
            binding.validatorTextInputLayout.helperText = null
        }
    }

    private fun validateInput() {
        // если строка не прошла локальную проверку, серверную валидацию не вызываем
        if (validatorConfig?.rules?.isValid(binding.autoCompleteTextView.text) != false) {
            validateAsync()
        } else {
            // Text that fails the rules gets the controller's error message, and no remote call is
            // made.
            val errorText = validatorConfig?.messages?.getErrorText(context)
            binding.validatorTextInputLayout.error = errorText
        }
    }

    private fun clearError() {
        binding.validatorTextInputLayout.error = null
    }

    /**
     * Queued on the UI thread, so indicator changes are drawn in the order they were posted.
     */
    private fun postExtraStateTask(block: (ExtraStateHolder) -> ExtraState?) =
        binding.extraLayout.post {
            renderExtraState(block)
        }

    fun addTextWatcher(textWatcher: TextWatcher) {
        binding.autoCompleteTextView.addTextChangedListener(textWatcher)
    }

    fun removeTextWatcher(textWatcher: TextWatcher) {
        binding.autoCompleteTextView.removeTextChangedListener(textWatcher)
    }

    /**
     * Plain text is set through the watcher and is treated like a user edit, while a saved item is
     * reapplied and validated at once. A state of another type restores nothing of this view.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = if (state is SavedState) state else null
        super.onRestoreInstanceState(savedState?.superState)
        if (savedState != null) {
            when (val item = savedState.item) {
                null -> {
                    val text = savedState.text
                    binding.autoCompleteTextView.setText(text)
                    binding.autoCompleteTextView.setSelection(text?.length ?: 0)
                }
                else -> {
                    applyPromptItem(item)
                }
            }
        }
    }

    /**
     * Saves both the text and the selected item, so restore can tell which path to take.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val state = SavedState(superState)
        state.text = binding.autoCompleteTextView.text?.toString()
        state.item = currentItem
        return state
    }

    /**
     * The setter goes through the watcher, so it clears currentItem and may schedule validation.
     */
    var text: CharSequence?
        get() = binding.autoCompleteTextView.text
        set(value) = binding.autoCompleteTextView.setText(value)

    var hint: CharSequence?
        get() = binding.autoCompleteTextView.hint
        set(value) {
            binding.autoCompleteTextView.hint = value
        }

    var helperText: CharSequence?
        get() = binding.validatorTextInputLayout.helperText
        set(value) {
            binding.validatorTextInputLayout.helperText = value
        }

    var inputType: Int
        get() = binding.autoCompleteTextView.inputType
        set(value) {
            binding.autoCompleteTextView.inputType = value
        }

    var filters: Array<InputFilter>
        get() = binding.autoCompleteTextView.filters
        set(value) {
            binding.autoCompleteTextView.filters = value
        }

    /**
     * Clears all state, including the helper text. The field is swapped before the old controller
     * is told to detach, and only then does the new controller set the hint and helper.
     */
    var validatorConfiguration: ValidatorFieldController?
        get() = validatorConfig
        set(value) {
            clearState()
            val prev = validatorConfig
            validatorConfig = value
            prev?.clearValidator(this)
            value?.updateHintAndHelper(this)
        }

    /**
     * Returns whatever refresh returns, or null when there is no controller.
     */
    fun notifyValidatorAttached() = validatorConfig?.refresh(this)

    /**
     * Hands the message and error flag to validatorTextInputLayout.
     */
    override fun onTextChanged(
        text: CharSequence?,
        isError: Boolean
    ) = binding.validatorTextInputLayout.setLayoutError(text, isError)

    /**
     * Fields are written and read in the same order, text before item; an item that cannot be cast
     * comes back as null.
     */
    private class SavedState : BaseSavedState {
        var text: String? = null
        var item: ValidatorViewPromptItem? = null

        internal constructor(superState: Parcelable?) : super(superState)
        private constructor(input: Parcel) : super(input) {
            text = input.readString()
            // The item is resolved with this view's class loader.
            item = input.readValue(ValidatorInputView::class.java.classLoader) as? ValidatorViewPromptItem
        }

        override fun writeToParcel(
            out: Parcel,
            flags: Int
        ) {
            super.writeToParcel(out, flags)
            out.writeString(text)
            out.writeValue(item)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
                // Creates an empty array of the requested size for the parcel framework.
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    companion object {
        /**
         * Длительность обратного отсчёта до повторной проверки, в секундах
         */
        const val VALIDATE_ASYNC_DELAY_SECONDS = 5
    }
}
