/*
 * Shows the help menu as a preference screen inside a layout with a toolbar and a delete-account
 * button. The preferences from R.xml.preferences_help are wired in onCreatePreferences, and each
 * click navigates through FaqDirections. The view binding exists only between onCreateView and
 * onDestroyView. onViewCreated uses it to hook the toolbar back arrow and to drive the button's
 * visibility from the user flow, then reports the screen to analytics.
 */
package com.zentarix.client.ui.menu

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.api.UserRepository
import app.ui.binding.AccountSettingsBinding
import com.zentarix.client.R
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import com.zentarix.sdk.network.data.v5.user.isAccountDeletionEnabled
import app.ext2.requirePreference
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import app.weblinks.WebLinkBuilder

class HelpFragment : PreferenceFragmentCompat() {

    companion object {

        private const val GONE = View.GONE
    }

    private val analyticsTracker: AnalyticsTracker by inject()

    private val userRepository: UserRepository by inject()

    private var _binding: AccountSettingsBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so use it
     * only while the view exists.
     */
    private val binding: AccountSettingsBinding
        get() = _binding!!

    // The button is shown only while the current user may delete the account
    private fun configureDeleteAccountButton() =
        with(binding.deleteAccountButton) {
            setOnClickListener(::onDeleteAccountClick)

            // flowWithLifecycle collects only while the view lifecycle is at least STARTED.
            // launchIn on the view's lifecycleScope cancels collection when the view is destroyed.
            // Each emitted user re-evaluates the flag, so the button shows or hides without the
            // screen being reopened.
            userRepository
                .api5UserFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach { user ->
                    visibility = if (user.isAccountDeletionEnabled()) {
                        View.VISIBLE
                    } else {
                        GONE
                    }
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }

    @Suppress("UNUSED_PARAMETER")
    private fun onDeleteAccountClick(v: View) {
        findNavController().navigate(FaqDirections.toHelpIndex())
    }

    private fun setupFaqPreference() {
        with(requirePreference<Preference>("faq")) {
            isSelectable = true
            setOnPreferenceClickListener(::onFaqPreferenceClick)
        }
    }

    /**
     * Returning true marks the click as handled, so the preference does no default action. No
     * title is passed, so the default R.string.support_weblink_help is used.
     */
    private fun onFaqPreferenceClick(preference: Preference): Boolean {
        val url = WebLinkBuilder.helpUrl(requireContext())
        findNavController().navigate(FaqDirections.toFaqWebView(url))
        return true
    }

    private fun setupFeedbackPreference() {
        with(requirePreference<Preference>("feedback")) {
            setOnPreferenceClickListener(::onFeedbackPreferenceClick)
        }
    }

    private fun onFeedbackPreferenceClick(preference: Preference): Boolean {
        findNavController().navigate(FaqDirections.toFaqSearch())
        return true
    }

    private fun setupLegalPreference() {
        with(requirePreference<Preference>("legal")) {
            isSelectable = true
            setOnPreferenceClickListener(::onLegalPreferenceClick)
        }
    }

    private fun onLegalPreferenceClick(preference: Preference): Boolean {
        findNavController().navigate(FaqDirections.toFaqList())
        return true
    }

    private fun setupToolbarNavigation() = with(binding.toolbar) {
        setNavigationOnClickListener(::onToolbarNavigationClick)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onToolbarNavigationClick(v: View) {
        requireActivity().onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The list from super.onCreateView is created with binding.container as its parent and
        // then added to it, so _binding must be assigned first.
        _binding = AccountSettingsBinding.inflate(inflater, container, false)
        binding.container.addView(
            super.onCreateView(
                inflater,
                binding.container,
                savedInstanceState
            )
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment itself
        // lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenOrientation.forceLandscape(requireActivity())
        ScreenOrientation.forcePortrait(requireActivity())
        setupToolbarNavigation()
        configureDeleteAccountButton()

        // убираем "пружинистый" overscroll у списка
        listView.overScrollMode = View.OVER_SCROLL_NEVER

        analyticsTracker.trackScreen(this, "Помощь")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Runs before onCreateView. The resource must be added first so the "faq", "legal" and
        // "feedback" preferences exist when the setup methods look them up.
        addPreferencesFromResource(R.xml.preferences_help)

        setupFaqPreference()
        setupLegalPreference()
        setupFeedbackPreference()
    }
}
