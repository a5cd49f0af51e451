/*
 * Sets up a phone number field: the number's digits are put into a canonical form that starts with
 * [prefix], and an input counts as valid only when that form has the full length. When [prefix] is
 * set, updateHintAndHelper and refresh install a PhoneNumberInputFilter and a
 * PhoneNumberPrefixWatcher, and clearValidator removes them. The dropdown lists contacts only when
 * READ_CONTACTS is granted, and only those whose normalized number is complete.
 * PhoneNumberMessages reads rules.isValid and the remote check state to choose the hint, error and
 * helper texts. updateHintAndHelper is the one place that creates the adapter; refresh only
 * reloads an adapter that already exists.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.Manifest
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.telephony.PhoneNumberUtils
import app.ext.hasPermission
import com.zentarix.client.R as Res
import com.zentarix.client.common.PhoneContactsLoader.loadPhoneContacts
import com.zentarix.client.simpleui.validatoredit.RemoteValidator
import com.zentarix.client.simpleui.validatoredit.ValidatorFieldController
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.simpleui.validatoredit.ValidatorMessages
import com.zentarix.client.simpleui.validatoredit.ValidatorRules
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import phonenumbers.PhoneNumberBrief
import com.zentarix.client.simpleui.validatoredit.model.PhoneNumberBriefWrapper
import com.zentarix.sdk.network.networkcall.NetworkCallState

/**
 * Phone number input with filtering and matching. A helper text displays associated account (if found any)
 * using [remoteValidator].
 *
 * Phones from contacts or entered by user are normalized: all non-digit characters are removed,
 * a leading code made of the digits of [aliases] or of [prefix] is removed, and [prefix] is put in front.
 *
 * [rules] show a contact's normalized number in the dropdown list if it is complete;
 * an input is [isValid] if and only if its normalized form is a complete phone number.
 */
internal class PhoneNumberValidator(
    inputHint: CharSequence?,
    val prefix: String?,
    val aliases: Set<Char>
) : ValidatorFieldController(inputHint) {

    /**
     * Cache for prefix filter kept for the sake of removal.
     */
    private var prefixFilter: PhoneNumberInputFilter? = null
    /**
     * Kept so that refresh and clearValidator can remove the watcher they added before.
     */
    private var prefixWatcher: PhoneNumberPrefixWatcher? = null

    /**
     * Single backing field for both remoteValidator and matcher.
     */
    override var remoteValidator: RemoteValidator? = null

    /**
     * Reading or writing matcher goes through remoteValidator, so both always hold the same
     * object.
     */
    override var matcher: RemoteValidator?
        get() = remoteValidator
        set(value) {
            remoteValidator = value
        }

    /**
     * A getter rather than a stored value, so it returns itemTextProvider even though that
     * property is declared further down. It must not be read while the object is still being
     * constructed.
     */
    override val rules: ValidatorRules
        get() = itemTextProvider

    override val messages: ValidatorMessages

    init {
        // PhoneNumberMessages only stores this reference here; it reads validator.rules and prefix
        // later, once construction is done.
        messages = PhoneNumberMessages(inputHint, this)
    }

    private val itemTextProvider = object : ValidatorRules {
        override val validationDelay: Long
            get() = 300L

        override fun formatPrompt(item: ValidatorViewPromptItem): CharSequence {
            // For a contact entry the prompt shows its normalized number. With prefix "+7" and
            // aliases {'8'}, "8 (999) 123-45-67" becomes "89991234567", loses the leading 8 and is
            // shown as "+79991234567". Other items, and numbers that are not complete, fall back
            // to promptText.
            val value = (item as? PhoneNumberBriefWrapper)?.brief?.phone
                ?.normalizeWithPrefix(prefix, aliases)
                ?.takeIf { it.isCompletePhoneNumber(prefix) }
            return value ?: item.promptText
        }

        override fun isValid(input: CharSequence?): Boolean {
            // Null input is invalid. Whitespace is stripped only for the isGlobalPhoneNumber
            // check. The trimmed original goes on to normalization, which drops every non-digit
            // anyway. isCompletePhoneNumber then needs the prefix at the start and digit count + 1
            // − prefix length == 10. For "+7" that means 11 digits.
            return (input ?: return false)
                .takeIf { PhoneNumberUtils.isGlobalPhoneNumber(Regex("\\s").replace(it, "")) }
                ?.trim()
                ?.normalizeWithPrefix(prefix, aliases)
                ?.isCompletePhoneNumber(prefix)
                ?: false
        }
    }

    class PhoneNumberMessages(
        private val inputHint: CharSequence?,
        private val validator: PhoneNumberValidator
    ) : ValidatorMessages {
        /**
         * An explicit inputHint always wins; otherwise the hint depends on whether contacts can be
         * read.
         */
        override fun getHint(context: Context): CharSequence =
            inputHint ?: with(context) {
                getString(
                    if (validator.hasContactsPermission(context)) {
                        Res.string.hintWithPermission
                    } else {
                        Res.string.hintNoPermission
                    }
                )
            }

        override fun getErrorText(context: Context): CharSequence =
            context.getString(Res.string.errorFormat, validator.prefix ?: "")

        override fun buildHelperText(
            context: Context,
            inputText: CharSequence?,
            userChosenPrompt: ValidatorViewPromptItem?,
            validationCallStatus: NetworkCallState<Boolean>?
        ): CharSequence {
            val phoneBrief = (userChosenPrompt as? PhoneNumberBriefWrapper)?.brief
            // The branches are checked in order: empty input shows nothing; a valid number shows
            // text based on the remote check; a number that passes isGlobalPhoneNumber but is not
            // complete for the prefix shows the prefix format error; anything else shows a
            // permission-dependent message.
            return when {
                inputText.isNullOrEmpty() -> ""
                validator.rules.isValid(inputText) -> {
                    // Empty when no contact entry was chosen, so the "WithChosen" strings still
                    // get an argument.
                    val chosenIvie = phoneBrief?.name ?: ""
                    // A null result falls through to showing only the chosen contact name.
                    val helperText = when (validationCallStatus) {
                        // Without a check only the chosen account name is shown
                        null -> null
                        // A check is pending: display the chosen account if any
                        is NetworkCallState.Prepared -> if (userChosenPrompt != null) {
                            with(validator) {
                                context.getString(Res.string.preparedWithChosen, chosenIvie)
                                    .highlightTextToSuccessColor(context, '|')
                            }
                        } else {
                            with(validator) {
                                context.getString(Res.string.preparedNoChosen)
                                    .highlightTextToSuccessColor(context)
                            }
                        }
                        is NetworkCallState.Failed -> if (userChosenPrompt != null) {
                            with(validator) {
                                context.getString(Res.string.failedWithChosen, chosenIvie)
                                    .highlightTextToErrorColor(context, '|')
                            }
                        } else {
                            // Unlike the other branches, this text gets no highlight call.
                            context.getString(Res.string.networkError)
                        }
                        is NetworkCallState.Succeeded ->
                            // Check if account has been found
                            with(validator) {
                                // The comparison is with true, so a null payload takes the
                                // no-account branches.
                                if (validationCallStatus.payload == true) {
                                    if (userChosenPrompt != null) {
                                        context.getString(
                                            Res.string.checkedHasAccountWithChosen,
                                            chosenIvie
                                        ).highlightTextToSuccessColor(context, '|')
                                    } else {
                                        context.getString(Res.string.checkingHasAccount)
                                            .highlightTextToSuccessColor(context)
                                    }
                                } else if (userChosenPrompt != null) {
                                    context.getString(Res.string.notAccountWithChosen, chosenIvie)
                                        .highlightTextToSuccessColor(context, '|')
                                } else {
                                    context.getString(Res.string.willBeInvited)
                                        .highlightTextToSuccessColor(context)
                                }
                            }
                    }
                    helperText ?: chosenIvie
                }
                PhoneNumberUtils.isGlobalPhoneNumber(inputText.trim().toString()) ->
                    context.getString(
                        Res.string.invalidPrefixFormat,
                        validator.prefix ?: ""
                    )
                else -> context.getString(
                    if (validator.hasContactsPermission(context)) {
                        Res.string.notGlobalWithPermission
                    } else {
                        Res.string.notGlobalNoPermission
                    }
                )
            }
        }
    }

    override fun refresh(validator: ValidatorInputView) {
        // The filter array is replaced as a whole, not appended to. The old watcher is removed
        // before a new one is added, so repeated refreshes do not stack watchers.
        if (prefix != null) {
            prefixFilter = PhoneNumberInputFilter(prefix, aliases)
            validator.filters = arrayOf<InputFilter>(prefixFilter!!)
            prefixWatcher?.let { validator.removeTextWatcher(it) }
            prefixWatcher = PhoneNumberPrefixWatcher(prefix)
            validator.addTextWatcher(prefixWatcher!!)
        }
        val adapter = validator.adapter
        // Only an existing PhoneNumberAdapter gets new items; no adapter is created here.
        if (adapter is PhoneNumberAdapter) {
            adapter.setItems(loadMatchingContacts(validator.context))
        }
    }

    override fun clearValidator(validator: ValidatorInputView) {
        super.clearValidator(validator)
        prefixWatcher?.let { validator.removeTextWatcher(it) }
        prefixFilter?.let {
            // Drops only the cached prefix filter and keeps any other filters on the view.
            validator.filters = validator.filters.filter { f -> f != prefixFilter }
                .toTypedArray()
        }
        validator.adapter = null
    }

    override fun updateHintAndHelper(validator: ValidatorInputView) {
        super.updateHintAndHelper(validator)
        // The watcher is added here without removing an earlier one first, unlike refresh.
        if (prefix != null) {
            prefixFilter = PhoneNumberInputFilter(prefix, aliases)
            validator.filters = arrayOf<InputFilter>(prefixFilter!!)
            prefixWatcher = PhoneNumberPrefixWatcher(prefix)
            validator.addTextWatcher(prefixWatcher!!)
        }
        // Plain text input, so "+" and separators reach PhoneNumberInputFilter.
        validator.inputType = InputType.TYPE_CLASS_TEXT
        val context = validator.context
        val contacts = loadMatchingContacts(context)
        (validator.adapter as? PhoneNumberAdapter)?.apply {
            setItems(contacts)
        } ?: run {
            validator.adapter = PhoneNumberAdapter(context, contacts, prefix, aliases)
        }
    }

    private fun loadMatchingContacts(context: Context): List<PhoneNumberBrief> =
        if (hasContactsPermission(context)) {
            loadPhoneContacts(context)
                .filter {
                    it.phone.normalizeWithPrefix(
                        prefix,
                        aliases
                    ).isCompletePhoneNumber(prefix)
                }
        } else {
            listOf()
        }

    fun hasContactsPermission(ctx: Context): Boolean =
        ctx.hasPermission(Manifest.permission.READ_CONTACTS)
}
