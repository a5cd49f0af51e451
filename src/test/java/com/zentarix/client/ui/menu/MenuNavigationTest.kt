package com.zentarix.client.ui.menu

import android.content.Intent
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.ui.binding.ToolbarFrameBinding
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.AppSettingsController
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.WebViewController
import com.zentarix.client.ui.WebViewControllerArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The app menu (the main screen's menu tab) and the help and legal pages it leads to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class MenuNavigationTest : AppCloudTest() {
    private lateinit var main: MainActivity

    /** Signs in, opens the main screen's menu tab and waits for [T] to be the menu's current screen. */
    private inline fun <reified T : Fragment> openMenu(): T {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuGraph
        return current()
    }

    private inline fun <reified T : Fragment> current(): T = AppCloud.awaitTrue {
        main.supportFragmentManager.findFragmentById(ViewIds.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as? T
    }

    private fun PreferenceFragmentCompat.click(key: String) = findPreference<Preference>(key)!!.performClick()

    /** The account row's profile page carries the session, settings opens, and a day's mute reaches the cloud. */
    @Test
    fun appMenuOpensAccountPageAndSettingsAndMutesNotifications() {
        val tokenId = AppCloud.signIn().accessToken!!.id
        val menu = openMenu<AppMenuFragment>()
        // The rows start below the menu's app bar.
        val frame = ToolbarFrameBinding.bind(menu.requireView())
        assertTrue(frame.container.top >= frame.appBar.bottom)

        menu.click("account")
        ShadowDialog.getLatestDialog().findViewById<ListView>(ViewIds2.list).performItemClick(null, 0, 0)
        val profile = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, profile.action)
        assertTrue(profile.data.toString(), profile.data!!.path!!.endsWith("/my-account-mobile"))
        assertTrue(profile.data!!.getQueryParameter("_go")!!.contains(tokenId))

        menu.click("settings")
        assertEquals(AppSettingsController::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val notifications = AppCloud.awaitTrue { menu.findPreference<SwitchPreferenceCompat>("notifications")!!.takeIf { it.isChecked } }
        notifications.performClick()
        // Off for 24 hours: the summary gives the day and the time it ends, the time once.
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        // The switch follows the user the app reloads from the cloud after the mute.
        AppCloud.awaitTrue { notifications.takeIf { !it.isChecked } }
        assertEquals(notifications.summary.toString(), 1, Regex("\\d:\\d\\d").findAll(notifications.summary!!).count())
    }

    /** Help's FAQ and legal's terms open in the web page screen, which loads the cloud's page. */
    @Test
    fun helpFaqAndLegalTermsOpenInTheWebPageScreen() {
        AppCloud.signIn()
        openMenu<AppMenuFragment>().click("help")
        val help = current<HelpFragment>()

        help.click("faq")
        val faq = WebViewControllerArgs.fromBundle(shadowOf(main).nextStartedActivity.extras!!)
        assertEquals(R.string.support_weblink_help, faq.titleId)
        assertTrue(faq.url, faq.url.startsWith(BuildConfig.CLOUD_URL) && "/help?" in faq.url)

        help.click("legal")
        current<LegalFragment>().click("terms")
        val terms = shadowOf(main).nextStartedActivity
        assertEquals(R.string.support_weblink_terms, WebViewControllerArgs.fromBundle(terms.extras!!).titleId)
        val page = Robolectric.buildActivity(WebViewController::class.java, terms).setup().get()
        val loaded = shadowOf(page.findViewById<WebView>(ViewIds2.webView)).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith(BuildConfig.CLOUD_URL) && "/terms-of-service?" in loaded)
    }
}
