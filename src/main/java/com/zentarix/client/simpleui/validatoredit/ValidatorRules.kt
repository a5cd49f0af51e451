package com.zentarix.client.simpleui.validatoredit

/**
 * Supplies the local checks and prompt formatting that ValidatorFieldController reads through
 * getRules.
 */
interface ValidatorRules {
    /**
     * Input field text validation rules.
     */
    fun isValid(input: CharSequence?): Boolean

    /**
     * Prompt list item text.
     */
    fun formatPrompt(item: ValidatorViewPromptItem): CharSequence?

    /** How long typing must pause before the remote check runs, in milliseconds. */
    val validationDelay: Long
}
