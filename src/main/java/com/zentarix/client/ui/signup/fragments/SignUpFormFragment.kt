/*
 * Renders a sign-up form, described by rows from SignUpViewModel, as a scrollable list and keeps
 * the list in sync with those rows. The first non-null row map after a view is created builds the
 * elements and wires up their listeners. Later emissions only push per-field error state onto the
 * existing views. User input flows the other way through text watchers, the agreement checkbox and
 * radio callbacks, each copying the current row with a new value and passing it to updateRow.
 * Submission progress and network errors arrive on separate LiveData and are shown as a progress
 * dialog and an alert.
 */
package com.zentarix.client.ui.signup.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.text.HtmlCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.simpleui.ButtonElement
import app.simpleui.ButtonType
import app.simpleui.CheckboxElement
import app.simpleui.Element
import app.simpleui.IdElement
import app.simpleui.InfoElement
import app.simpleui.InputKind
import app.simpleui.RadioElement
import app.simpleui.TextInputElement
import app.simpleui.addTextWatcher
import app.simpleui.flash
import app.simpleui.findElementById
import app.simpleui.setCheckChangeListener
import app.simpleui.setClickListener
import app.simpleui.setErrorState
import app.ui.binding.ScrollableListBinding
import app.weblinks.WebLinkBuilder
import com.zentarix.client.R
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.signup.SignUpViewModel
import com.zentarix.client.ui.signup.SignUpViewModelFactory
import com.zentarix.client.utility.LocalizedStrings
import com.zentarix.client.utility.SimpleTextWatcher
import com.zentarix.client.utility.kt.dpToPx
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError
import com.zentarix.sdk.network.data.error.UsersExistsError
import dialog.AlertDialogBuilder
import org.koin.android.ext.android.get
import signup.form.SignUpFormRowWrapper
import java.util.Locale

class SignUpFormFragment : Fragment(), Observer<Map<String, SignUpFormRowWrapper>?> {

    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared so the fragment does not
     * keep the destroyed view hierarchy alive.
     */
    private var binding: ScrollableListBinding? = null

    private lateinit var signUpViewModel: SignUpViewModel

    /**
     * Throws NullPointerException if read outside that window, for example from a callback that
     * arrives after onDestroyView.
     */
    private val requireBinding: ScrollableListBinding get() = binding!!

    private val baseActivity: BaseActivity by lazy { activity as BaseActivity }

    /**
     * Keyed by each element's key and built in configureUi; when keys repeat, the last element
     * wins because toMap keeps the later pair.
     */
    private var fieldsById: Map<String, Element>? = null

    /**
     * Set once per view, so the element list is built from the first emission after the view is created.
     */
    @Volatile
    private var uiInitialized = false

    /**
     * Holds the dialog shown while sign-in is in progress, so that the later false emission can
     * dismiss that same instance.
     */
    private var progressDialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ScrollableListBinding.inflate(inflater, container, false)

        val factory = SignUpViewModelFactory()
        val viewModelProvider = ViewModelProvider(this, factory)
        // Scoped to the fragment rather than its view, so a recreated view observes the same
        // ViewModel and its current rows.
        signUpViewModel = viewModelProvider[SignUpViewModel::class.java]

        // Back press closes the whole activity; the callback is tied to the view lifecycle and is
        // removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            activity?.finish()
        }
        // Registering the fragment itself routes every emission to onChanged; LiveData delivers
        // its current value, if any, once the view lifecycle is started.
        signUpViewModel.formRowsLive.observe(viewLifecycleOwner, this)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Reset so that the next view's first emission rebuilds the element list instead of
        // patching views that no longer exist.
        uiInitialized = false
    }

    override fun onChanged(formRows: Map<String, SignUpFormRowWrapper>?) {
        // Null emissions are ignored and do not count as the first emission.
        formRows ?: return
        if (!uiInitialized) {
            uiInitialized = true
            configureUi(formRows)
        } else {
            // Rows with no matching element are skipped, such as a radio row whose options were
            // null.
            for ((fieldId, row) in formRows) {
                val element = requireBinding.list.items.findElementById(fieldId) ?: continue

                // Errors carry a string resource id that is resolved here; a null error yields
                // null, which clears the field's error state further down.
                val localizedError = row.error?.let { getString(it.message) }
                when (element.first) {
                    is IdElement -> {
                        // A radio section header does not display error text, so an error on a
                        // radio group is consumed instead: the row's error is cleared in the
                        // ViewModel and the header is flashed.
                        if (localizedError != null) {
                            clearRowError((element.first as IdElement).key!!)
                            @Suppress("UNCHECKED_CAST")
                            (element as Pair<IdElement, View>).flash()
                        }
                    }
                    else -> {
                        // Ordinary fields get the error text, or null, applied directly; for
                        // example, an email row with an error shows its localized message on that
                        // input.
                        element.setErrorState(localizedError)
                        continue
                    }
                }

            }
        }
    }

    /**
     * Only email and password get their own input kinds; phone, string and any other type fall
     * back to plain text.
     */
    private fun inputTypeOf(type: String) = when (type) {
        "email" -> InputKind.EMAIL
        "password" -> InputKind.PASSWORD
        else -> InputKind.TEXT
    }

    private fun configureUi(formRows: Map<String, SignUpFormRowWrapper>) {
        baseActivity.logger.debug("SignUpFormFragment configureUi")
        val items = buildFormFields(formRows)
        requireBinding.list.setItems(items)
        // Watchers go on the instances inside the list after setItems, since those are the ones
        // paired with the created views; elements without a key are skipped.
        items.filter { it.key != null }.forEach {
            if (it is TextInputElement)
                requireBinding.list.items.findElement<TextInputElement>(it.key)!!
                    .addTextWatcher(FieldTextWatcher(it.key!!))
        }

        val fieldsById = items.mapNotNull { element ->
            element.key?.let { itemId -> itemId to element }
        }
        this.fieldsById = fieldsById.toMap()

        requireBinding.list.onRadioChecked = ::onRadioChecked

        // The form must contain rows named submit_button and sign_in_button as buttons; the !!
        // throws if either is missing or has another element type.
        val submitButton = requireBinding.list.items.findElement<ButtonElement>("submit_button")!!
        submitButton.setClickListener {
            signUpViewModel.submitForm()
        }
        // 36 dp is converted to pixels for the current display density.
        submitButton.second.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = 36.dpToPx(resources)
        }

        val signInButton = requireBinding.list.items.findElement<ButtonElement>("sign_in_button")!!
        signInButton.setClickListener {
            requireActivity().finish()
        }

        // The submit button is enabled only while the ViewModel reports the agreement as accepted.
        signUpViewModel.agreementAcceptedLive.observe(viewLifecycleOwner, ButtonEnabledObserver(submitButton))

        // The checkbox exists only when an agreement is required, so its listener is attached only
        // in that case; the checked boolean becomes the row value.
        if (signUpViewModel.isAgreementRequired()) {
            val agreementCheckbox = requireBinding.list.items.findElement<CheckboxElement>("agreement_check")!!
            agreementCheckbox.setCheckChangeListener { _, isChecked ->
                updateRowValue("agreement_check", isChecked)
            }
            agreementCheckbox.second.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = 8.dpToPx(resources)
            }
        }

        signUpViewModel.signedInUserLive.progress.observe(viewLifecycleOwner) { isInProgress ->
            val dialogManager = baseActivity.dialogManager
            // On true, a new dialog is created, shown and remembered; on false, the remembered one
            // is dismissed and forgotten. If createDialog returns null, nothing is shown.
            progressDialog = if (isInProgress) {
                baseActivity.createDialogResult<Any>().createDialog()?.also { newDialog ->
                    dialogManager?.show(newDialog)
                }
            } else {
                progressDialog?.let { oldDialog ->
                    dialogManager?.dismiss(oldDialog)
                }
                null
            }
        }
        signUpViewModel.signedInUserLive.error.observe(viewLifecycleOwner) { networkError ->
            baseActivity.logger.debug("ERR_HUNT onError?")
            networkError ?: return@observe
            baseActivity.logger.debug("ERR_HUNT onError!!")
            AlertDialogBuilder(requireContext()).apply {
                // For password-vulnerability and generic errors, the message is the activity's
                // description of the error; an existing user gets a fixed localized message
                // instead.
                when (networkError) {
                    is PasswordVulnerabilityError -> {
                        setTitle(R.string.vulnerable_password_title)
                        setMessage(baseActivity.describeNetworkError(networkError))
                    }
                    is UsersExistsError -> {
                        setTitle(R.string.user_exist_title)
                        setMessage(LocalizedStrings.getString(R.string.user_exist_message, getContext()))
                    }
                    else -> {
                        setTitle(R.string.common_something_wrong)
                        setMessage(baseActivity.describeNetworkError(networkError))
                    }
                }
                setPositiveButton(R.string.ok, null)
                setCancelable(false)
            }.show()
            baseActivity.logger.debug("ERR_HUNT reset error")
            // Called once for each non-null error, after the dialog has been shown.
            signUpViewModel.clearSignedInUser()
        }
    }

    private fun buildFormFields(formRows: Map<String, SignUpFormRowWrapper>): List<Element> {
        // The language code of the injected Locale, such as en, is the key used to pick
        // translations from the row's localized maps.
        val currentLanguage = get<Locale>().language
        // Each row expands to zero or more elements, in the map's iteration order; unknown types
        // and radio rows without options contribute nothing.
        return formRows.values.map { it.row }.flatMap { row ->
            when (row.type) {
                "button" -> {
                    listOf(ButtonElement(row.name, getString(R.string.vSignUp_btnSignUp),
                        ButtonType.RegularButtonType
                    ))
                }
                "text_button" -> {
                    listOf(ButtonElement(row.name, getString(R.string.vLogin_txtLoginTitle),
                        ButtonType.TextButtonType
                    ))
                }
                "check" -> {
                    listOf(createAgreementField(row.name))
                }
                "radio" -> {
                    // Example: a radio row named plan with options a and b, a localized name and
                    // no placeholder yields InfoElement(title), IdElement(plan), RadioElement(a)
                    // and RadioElement(b). Options without a translation for the current language
                    // get an empty label.
                    row.options
                        ?.map { (key, value) -> key to (value.getLocalizedOrEmpty(currentLanguage)) }
                        ?.toMap()
                        ?.let { options ->
                            val radioLabel = row.localizedName.getLocalizedOrNull(currentLanguage)
                            val radioDescription =
                                row.localizedPlaceholder.getLocalizedOrNull(currentLanguage)
                            // The info header is added only if a title or a description exists for
                            // the current language.
                            val label =
                                if (listOf(radioLabel, radioDescription).all { it == null }) null
                                else InfoElement(title = radioLabel, description = radioDescription)

                            // This IdElement acts as the radio section: onRadioChecked writes the
                            // chosen option key to the row with this name, and onChanged finds the
                            // group through it.
                            val comment = IdElement(row.name)
                            val radioRows = options.map { (k, v) ->
                                RadioElement(id = k, label = v, section = comment)
                            }
                            listOfNotNull(label, comment) + radioRows
                        }
                }
                "string", "email", "phone", "password" -> {
                    // A null required flag counts as optional, since only an explicit true marks
                    // the field as required.
                    listOf(TextInputElement(id = row.name,
                        label = row.localizedName.getLocalizedOrEmpty(currentLanguage),
                        isRequired = row.required == true,
                        type = inputTypeOf(row.type),
                        placeholder = row.localizedPlaceholder.getLocalizedOrNull(
                            currentLanguage),
                        lengthLimit = row.maxLength))
                }
                else -> {
                    null
                }
            } ?: emptyList()
        }
    }

    private fun createAgreementField(key: String): CheckboxElement {
        // The string resource takes the terms and privacy URLs as format arguments, and the result
        // is parsed as HTML to form the checkbox title; the box starts unchecked.
        val agreeText = getString(R.string.accept_all_disclaimers,
            WebLinkBuilder.termsUrl(requireContext()), WebLinkBuilder.privacyUrl(requireContext())
        )
        val title = HtmlCompat.fromHtml(agreeText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        return CheckboxElement(key, title, false)
    }

    private fun onRadioChecked(item: RadioElement, checked: Boolean) {
        // Stores the chosen option's key, not a boolean, as the value of the radio group's row;
        // the section key must be non-null.
        updateRowValue(item.section.key!!, item.key)
    }

    // Looks up the element with the given id and returns it only if it has the expected type.
    private inline fun <reified T : Element> List<Pair<Element, View>>.findElement(id: String?): Pair<T, View>? {
        val (element, view) = id?.let { this.findElementById(it) } ?: return null
        return (element as? T)?.let { it to view }
    }

    private fun findRow(fieldId: String): SignUpFormRowWrapper {
        // Reads the ViewModel's current snapshot; throws IllegalStateException for an unknown id
        // or when no rows have been emitted yet.
        val row = signUpViewModel.formRowsLive.value
            ?.get(fieldId)
            ?: error("Unexpected id: $fieldId")
        return row
    }

    private fun clearRowError(fieldId: String) {
        val row = findRow(fieldId)
        // The copy keeps the value and every other field, so only the error changes.
        signUpViewModel.updateRow(row.copy(error = null))
    }

    private fun updateRowValue(fieldId: String, value: Any?) {
        val row = findRow(fieldId)
        // The copy keeps the row's existing error; only the value is replaced.
        signUpViewModel.updateRow(row.copy(value = value))
    }

    private fun Map<String, String>?.getLocalizedOrNull(currentLanguage: String): String? {
        // Returns null when the map itself is null or has no entry for the language; no fallback
        // language is tried.
        return this?.get(currentLanguage)
    }

    private fun Map<String, String>?.getLocalizedOrEmpty(currentLanguage: String): String {
        return this.getLocalizedOrNull(currentLanguage).orEmpty()
    }

    /**
     * Declared inner so it can call the fragment's updateRowValue; every text change sends the
     * whole current text, which is null only when the incoming text is null.
     */
    inner class FieldTextWatcher(private val id: String) : SimpleTextWatcher() {
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            updateRowValue(id, text?.toString())
        }
    }

}
