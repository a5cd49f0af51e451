package com.zentarix.client.simpleui.validatoredit

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Layout resource 0 leaves ArrayAdapter nothing to inflate, so subclasses must build their own
 * item views.
 */
abstract class ValidatorPromptAdapter(context: Context, list: List<ValidatorViewPromptItem>) :
    ArrayAdapter<ValidatorViewPromptItem>(context, 0, list) {
    /**
     * Returns the prompt item by [position]. The returned [ValidatorViewPromptItem] is the DTO that can
     * produce a text line via [ValidatorViewPromptItem.promptText]
     */
    abstract fun promptAt(index: Int): ValidatorViewPromptItem?
}
