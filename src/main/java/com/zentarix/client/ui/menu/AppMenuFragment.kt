/*
 * Builds the app's main menu screen from a preference XML resource and links each entry to a
 * navigation target, a system screen, a web page or a bottom-sheet dialog. The injected user cache
 * and user repository are read once, when the preferences are created, to fill summaries and
 * decide which entries show. The notifications category instead follows a notification-state flow,
 * which keeps its visibility, switch and summary current. The account entry opens a bottom sheet
 * built from a small sealed action type and its adapter, and each chosen action leads to a web
 * link or a logout confirmation.
 */
package com.zentarix.client.ui.menu

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.analytics.AnalyticsTracker
import app.api.NotificationStateSource
import app.api.UserRepository
import app.archive.AuthController
import app.ext2.requirePreference
import app.ui.binding.IconTextBinding
import app.ui.binding.ToolbarFrameBinding
import app.weblinks.WebLinkBuilder
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.AlertMuteController
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.ItemListAdapter
import com.zentarix.client.widget.MenuBottomSheetDialog
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.sdk.network.data.v5.user.isAddCameraEnabled
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import version.AppVersionHolder

class AppMenuFragment : PreferenceFragmentCompat() {
    private val userDataCache: UserDataCache by inject()
    private val userSession: UserRepository by inject()
    private val authManager: AuthController by inject()
    private val notificationStateSource: NotificationStateSource by inject()
    private val analyticsTracker: AnalyticsTracker by inject<AnalyticsTracker>()

    /**
     * Controller for the most recent notification mute dialog; it is kept so that a new switch
     * change can dismiss the old dialogs before showing new ones.
     */
    private var notificationsDialog: AlertMuteController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The preference list is placed inside a toolbar frame, so the view returned is the
        // frame's root rather than the list itself.
        val binding = ToolbarFrameBinding.inflate(inflater, container, false)
        binding.container.addView(super.onCreateView(inflater, binding.container, savedInstanceState))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.ScreenOrientation.forceLandscape(this.requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(this.requireActivity())
        // Removing the item animator stops rows from animating each time a collected state changes
        // a summary or visibility.
        listView.itemAnimator = null
        // The screen is reported under a fixed string name on each view creation.
        analyticsTracker.trackScreen(this, "Меню")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The menu XML must be added before the setup calls below, because each of them looks up
        // preferences by key in that hierarchy.
        addPreferencesFromResource(com.zentarix.client.R.xml.activity_menu)

        initAccountPreference()
        setupMenuItems()
        configureNotificationsCategory()
        setupDebugCategory()
        setupAppVersion()
    }

    /**
     * Koin's inject is lazy, so the holder is resolved on first use in setupAppVersion, even
     * though it is declared after onCreatePreferences.
     */
    @Suppress("UNCHECKED_CAST")
    private val appVersionHolder: AppVersionHolder<String> by inject(qualifier = named("AppVersionHolder"))

    private fun initAccountPreference() {
        val accountPreference: Preference = requirePreference(ACCOUNT_KEY)
        // The summary is read once at creation, so a login change shows only after the preferences
        // are built again.
        accountPreference.summary = userDataCache.login
        accountPreference.setOnPreferenceClickListener {
            showAccountDialog()
            true
        }
    }

    private fun setupAppVersion() {
        val appVersionPreference: Preference = requirePreference("app_version")
        // The title joins the localized label and the held version with one space, for example a
        // version "x" gives the label followed by " x".
        appVersionPreference.title = getString(com.zentarix.client.R.string.app_version) + " " + appVersionHolder.get()
    }

    private fun setupDebugCategory() {
        val debugCheckPreferenceCategory: PreferenceCategory = requirePreference(DEBUG_CATEGORY_KEY)
        // The whole debug category, including the debug entry, is shown only when AppUtils reports
        // the app as debuggable.
        debugCheckPreferenceCategory.isVisible = AppUtils.isDebuggable(requireContext())
        requirePreference<Preference>(DEBUG).setOnPreferenceClickListener {
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(MenuDirections.toDebug())
            true
        }
    }

    private fun setupMenuItems() {
        val backupPreference: Preference = requirePreference("archive_export")
        backupPreference.setOnPreferenceClickListener {
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(MenuDirections.toArchive())
            true
        }
        val settingsPreference: Preference = requirePreference("settings")
        settingsPreference.setOnPreferenceClickListener {
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(MenuDirections.toSettings())
            true
        }
        val colorSchemePreference: Preference = requirePreference("color_scheme")
        colorSchemePreference.isVisible = false
        // The summary comes from the cached scheme value and is refreshed by showColorSchemeDialog
        // after each choice.
        colorSchemePreference.summary = colorSchemeTitle(userDataCache.appColorScheme)
        colorSchemePreference.setOnPreferenceClickListener {
            showColorSchemeDialog()
            true
        }
        val addCameraPreference: Preference = requirePreference("connect_camera")
        val userData = userSession.api5User

        // A missing user (null api5User) hides the camera entry, the same as the flag being false.
        addCameraPreference.isVisible = userData?.isAddCameraEnabled ?: false
        addCameraPreference.setOnPreferenceClickListener {
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(MenuDirections.toConnectCamera())
            true
        }
        val helpPreference: Preference = requirePreference("help")
        helpPreference.setOnPreferenceClickListener {
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(MenuDirections.toSupport())
            true
        }
    }

    private fun configureNotificationsCategory() {
        val notificationsCategory: PreferenceCategory = requirePreference("notifications_category")
        val notificationsPreference: SwitchPreferenceCompat = requirePreference("notifications")
        // Returning false below rejects the change, so the switch keeps its old state until the
        // notification-state flow sets it.
        notificationsPreference.setOnPreferenceChangeListener { _, newValue ->
            val isChecked = newValue as Boolean
            notificationsDialog?.dismissDialogs()
            // The controller gets the inverse of the requested value, so turning the switch off
            // passes true.
            notificationsDialog = AlertMuteController.createAndShow(!isChecked, requireContext(), userSession)
            false
        }
        val pushNotificationsPreference: Preference = requirePreference("push_notifications")
        // From API 26 (O) the entry carries an intent for the system per-app notification
        // settings, which the preference framework starts on click. Older versions have no such
        // screen, so the entry navigates to an in-app notifications destination instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            pushNotificationsPreference.intent = intent
        } else {
            pushNotificationsPreference.setOnPreferenceClickListener {
                androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(MenuDirections.toNotifications())
                true
            }
        }

        // flowWithLifecycle collects only while the lifecycle is at least STARTED and restarts
        // collection when it returns there, so each resume gets the latest state.
        notificationStateSource.notificationState
            .flowWithLifecycle(lifecycle)
            .onEach { entity ->
                notificationsCategory.isVisible = entity != null
                // A null state hides the whole category and skips the updates below, so the switch
                // and summary keep their last values.
                if (entity == null) return@onEach

                // Only TurnedOn checks the switch, and both TurnedOff variants uncheck it.
                notificationsPreference.isChecked = entity is NotificationState.TurnedOn
                notificationsPreference.summary = when (entity) {
                    is NotificationState.TurnedOff.Permanently -> getString(com.zentarix.client.R.string.tm_notification_status_turned_off_short)
                    is NotificationState.TurnedOn -> getString(com.zentarix.client.R.string.tm_notification_status_turned_on_full)
                    is NotificationState.TurnedOff.Temporarily -> {
                        // The mute end time is formatted from untilMillis and inserted into the
                        // "turned off until" string.
                        val muteDateStr = AppUtils.formatTimestampOptionalAgo(context, entity.untilMillis, false)
                        getString(com.zentarix.client.R.string.tm_notification_status_turned_off_until, muteDateStr)
                    }
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun colorSchemeTitle(scheme: Int): String {
        // Any value other than MODE_NIGHT_NO or MODE_NIGHT_YES, such as MODE_NIGHT_FOLLOW_SYSTEM,
        // maps to the automatic title.
        return when (scheme) {
            AppCompatDelegate.MODE_NIGHT_NO -> getString(com.zentarix.client.R.string.night_mode_disabled)
            AppCompatDelegate.MODE_NIGHT_YES -> getString(com.zentarix.client.R.string.night_mode_enabled)
            else -> getString(com.zentarix.client.R.string.auto_night_mode)
        }
    }

    private fun openUrl(url: String) {
        // The URL is opened with ACTION_VIEW, so any app that handles the link may open it.
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        requireActivity().startActivity(intent)
    }

    // Account dialog
    private fun showAccountDialog() {
        // Items are built in a fixed order: profile, services, billing, logout.
        val context = requireContext()
        val builder = MenuBottomSheetDialog.Builder(context)
        val userData = userSession.api5User
        // listOfNotNull drops the null from a takeIf that fails. For example, if plan manager is
        // off and my-account is on, the sheet shows profile, billing and logout. Billing appears
        // only with isMyAccountEnabled, and its balance is non-null only with isBalanceEnabled as
        // well, so a disabled balance gives Billing(null) and no trailing amount.
        val account = listOfNotNull(
            MenuAction.ProfileAction,
            MenuAction.ServicesAction.takeIf { userData?.isPlanManagerEnabled ?: false },
            MenuAction.Billing(balance = userData?.balanceAmount.takeIf { userData?.isBalanceEnabled ?: false }).takeIf { userData?.isMyAccountEnabled ?: false },
            MenuAction.LogoutAction,
        )
        // The adapter is built with the builder's context, so the rows use the dialog's theme.
        val adapter = MenuActionAdapter(builder.getContext(), account)
        builder.setAdapter(adapter) { dialog, which ->
            onAccountItemSelected(adapter, dialog, which)
        }
        builder.show()
    }

    private fun onAccountItemSelected(adapter: MenuActionAdapter, dialog: DialogInterface, which: Int) {
        // The tapped item is resolved through the adapter rather than by index, so the mapping
        // stays right when optional items are missing and positions shift.
        when (adapter.getItem(which)) {
            MenuAction.ProfileAction -> {
                openUrl(WebLinkBuilder.myAccountUrl(requireContext()))
            }
            MenuAction.ServicesAction -> {
                openUrl(WebLinkBuilder.myTariffUrl(requireContext()))
            }
            is MenuAction.Billing -> {
                openUrl(WebLinkBuilder.payUrl(requireContext()))
            }
            MenuAction.LogoutAction -> {
                // Logout runs only through the positive button; the dialog can't be cancelled by
                // back or outside taps, and the negative button with a null listener just closes
                // it.
                com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                    .setMessage(getString(com.zentarix.client.R.string.logout_request))
                    .setCancelable(false)
                    .setPositiveButton(getString(com.zentarix.client.R.string.yes)) { _, _ ->
                        authManager.logout()
                    }
                    .setNegativeButton(getString(com.zentarix.client.R.string.no), null)
                    .show()
            }
        }
    }

    /**
     * Profile, services and logout are singletons compared by identity in when branches; Billing
     * is a data class and needs an is check because it carries a balance.
     */
    private sealed class MenuAction {
        object ProfileAction : MenuAction()
        object ServicesAction : MenuAction()
        object LogoutAction : MenuAction()
        data class Billing(val balance: BigDecimal?) : MenuAction()
    }

    private class MenuActionAdapter(context: Context, items: List<MenuAction>) : ItemListAdapter<MenuAction>(context, items) {
        private val appContext = context

        /**
         * The format starts from the default locale's currency instance, so grouping and
         * separators follow the locale while the currency and symbol are fixed below.
         */
        private val currencyFormat: DecimalFormat =
            (NumberFormat.getCurrencyInstance() as DecimalFormat).apply {
                // At least two fraction digits are always printed, for example a balance of 1500
                // prints with ".00" or the locale's decimal separator.
                minimumFractionDigits = 2
                currency = Currency.getInstance("RUB")
                // DecimalFormat returns a copy of its symbols, so the changed copy must be set
                // back for the new symbol to take effect.
                val symbols = decimalFormatSymbols
                symbols.currencySymbol = "\u20BD"
                decimalFormatSymbols = symbols
            }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is rebound instead of inflated again; only a null convertView
            // inflates a new IconTextBinding.
            val binding = convertView?.let { IconTextBinding.bind(it) } ?: IconTextBinding.inflate(inflater, parent, false)
            val item = getItem(position)
            binding.text.text = resolveText(item)
            binding.text.setTextColor(resolveTextColor(item))
            // Only Billing with a non-null balance gets trailing text, and the trailing view is
            // hidden whenever the formatted text is null.
            binding.trailingText.text = formatTrailingText(item)
            binding.trailingText.isVisible = formatTrailingText(item) != null

            // The icon is made visible on every bind, because the adapter may reuse a row whose
            // icon was hidden.
            binding.icon.isVisible = true
            binding.icon.setImageResource(resolveIconRes(item))
            ImageViewCompat.setImageTintList(binding.icon, ColorStateList.valueOf(resolveIconColor(item)))

            return binding.root
        }

        private fun resolveText(item: MenuAction): String {
            return when (item) {
                MenuAction.ProfileAction -> appContext.getString(com.zentarix.client.R.string.menu_action_profile)
                MenuAction.ServicesAction -> appContext.getString(com.zentarix.client.R.string.menu_action_my_services)
                is MenuAction.Billing -> appContext.getString(com.zentarix.client.R.string.menu_action_billing)
                MenuAction.LogoutAction -> appContext.getString(com.zentarix.client.R.string.menu_action_logout)
            }
        }

        private fun resolveTextColor(item: MenuAction): Int {
            return when (item) {
                is MenuAction.Billing, MenuAction.ProfileAction, MenuAction.ServicesAction -> {
                    // Profile, services and billing share the normal menu text color, and only
                    // logout uses the alert foreground.
                    androidx.core.content.ContextCompat.getColor(
                        appContext,
                        com.zentarix.client.R.color.menu_text,
                    )
                }
                MenuAction.LogoutAction -> {
                    androidx.core.content.ContextCompat.getColor(
                        appContext,
                        com.zentarix.client.R.color.menu_alert_foreground,
                    )
                }
            }
        }

        private fun resolveIconColor(item: MenuAction): Int {
            return when (item) {
                is MenuAction.Billing, MenuAction.ProfileAction, MenuAction.ServicesAction -> {
                    // The icon tint follows the same split as the text: the normal icon color for
                    // most actions, and the alert color for logout.
                    androidx.core.content.ContextCompat.getColor(
                        appContext,
                        com.zentarix.client.R.color.menu_action_icon,
                    )
                }
                MenuAction.LogoutAction -> {
                    androidx.core.content.ContextCompat.getColor(
                        appContext,
                        com.zentarix.client.R.color.menu_alert_foreground,
                    )
                }
            }
        }

        private fun formatTrailingText(item: MenuAction): String? {
            // The balance is formatted with the adapter's fixed currency format, and a null
            // balance gives null, which hides the trailing view.
            return when (item) {
                is MenuAction.Billing -> item.balance?.let { currencyFormat.format(it) }
                else -> null
            }
        }

        /**
         * Each action maps to one drawable, and the tint is applied separately in getView.
         */
        @DrawableRes
        private fun resolveIconRes(item: MenuAction) = when (item) {
            MenuAction.ProfileAction -> com.zentarix.client.R.drawable.ic_menu_profile
            MenuAction.ServicesAction -> com.zentarix.client.R.drawable.ic_menu_services
            is MenuAction.Billing -> com.zentarix.client.R.drawable.ic_menu_billing
            MenuAction.LogoutAction -> com.zentarix.client.R.drawable.ic_menu_logout
        }
    }

    private fun showColorSchemeDialog() {
        val context = requireContext()
        val builder = MenuBottomSheetDialog.Builder(context)
        builder.setMenu(com.zentarix.client.R.menu.night_mode) { item ->
            val scheme = when (item.itemId) {
                // The dark and light items map to explicit night modes; any other item id falls
                // back to following the system.
                com.zentarix.client.R.id.color_scheme_dark -> AppCompatDelegate.MODE_NIGHT_YES
                com.zentarix.client.R.id.color_scheme_light -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
            // The scheme is saved to the cache before it is applied, so the summary set up in
            // setupMenuItems reads the same value after a rebuild.
            userDataCache.appColorScheme = scheme
            // setDefaultNightMode applies app-wide and may recreate activities whose night mode
            // changes.
            AppCompatDelegate.setDefaultNightMode(scheme)
            // The summary is looked up again by key rather than captured, so it updates the
            // preference in the current hierarchy.
            requirePreference<Preference>("color_scheme").summary = colorSchemeTitle(scheme)
            true
        }
        builder.show()
    }

    companion object {
        /**
         * These keys must match the keys in the menu XML resource that requirePreference looks
         * them up by.
         */
        private const val ACCOUNT_KEY = "account"
        private const val DEBUG_CATEGORY_KEY = "debug_category"
        private const val DEBUG = "debug"
    }
}
