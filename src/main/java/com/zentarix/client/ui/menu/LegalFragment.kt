package com.zentarix.client.ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.ui.binding.ToolbarContainerBinding
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.utility.ScreenOrientation
import com.zentarix.client.utility.AppUtils.ScreenOrientation
import app.ext2.requirePreference
import app.weblinks.WebLinkBuilder

/**
 * Legal screen: privacy and terms preferences placed inside the container of a
 * ToolbarContainerBinding layout.
 */
class LegalFragment : PreferenceFragmentCompat() {

    companion object

    private var _binding: ToolbarContainerBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding: ToolbarContainerBinding
        get() = _binding!!

    private fun setupPrivacyPreference() {
        with(requirePreference<Preference>("privacy")) {
            isSelectable = true
            setOnPreferenceClickListener(::onPrivacyPreferenceClick)
        }
    }

    private fun onPrivacyPreferenceClick(preference: Preference): Boolean {
        // A non-null build-time override takes precedence; otherwise the URL is built from the
        // current context.
        val url = BuildConfig.OVERRIDE_PRIVACY_URL
            ?: WebLinkBuilder.privacyUrl(requireContext())
        findNavController().navigate(LegalDirections.toPrivacyWebView(url))
        return true
    }

    private fun setupTermsPreference() {
        with(requirePreference<Preference>("terms")) {
            isSelectable = true
            setOnPreferenceClickListener(::onTermsPreferenceClick)
        }
    }

    private fun onTermsPreferenceClick(preference: Preference): Boolean {
        // Same rule as privacy: the build override wins when it is not null.
        val url = BuildConfig.OVERRIDE_TERMS_URL
            ?: WebLinkBuilder.termsUrl(requireContext())
        findNavController().navigate(LegalDirections.toTermsWebView(url))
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
        _binding = ToolbarContainerBinding.inflate(inflater, container, false)
        // The base class's list view goes into the container so the toolbar stays above it.
        binding.container.addView(
            super.onCreateView(inflater, binding.container, savedInstanceState)
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held after the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenOrientation.forceLandscape(requireActivity())
        ScreenOrientation.forcePortrait(requireActivity())
        setupToolbarNavigation()

        // убираем "пружинистый" overscroll у списка
        listView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The setup calls below look up "terms" and "privacy" by key, so this XML must define
        // them.
        addPreferencesFromResource(R.xml.preferences_legal)

        setupTermsPreference()
        setupPrivacyPreference()
    }
}
