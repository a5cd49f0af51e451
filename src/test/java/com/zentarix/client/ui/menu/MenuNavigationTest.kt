package com.zentarix.client.ui.menu

import android.content.Intent
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.Navigator
import com.zentarix.client.R
import com.zentarix.client.ui.WebViewControllerArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 41-46, the menu's routes: the app menu's rows (MenuDirections) lead to the settings,
 * debug, notification-sound and help screens, and the help and legal rows (FaqDirections,
 * LegalDirections) open the web page screen with the page's url and title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MenuNavigationTest {

    /** Stands in for the fragment navigator: records destinations without fragments. */
    @Navigator.Name("fragment")
    class RecordingNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun menu() = NavController(app).apply {
        navigatorProvider.addNavigator(RecordingNavigator())
        setGraph(R.xml.nav_menu)
    }

    /** Navigates and returns the Activity the route started, which the manifest must declare. */
    private fun NavController.started(directions: NavDirections): Intent {
        navigate(directions)
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        assertNotNull("not in the manifest: ${intent.component}", app.packageManager.resolveActivity(intent, 0))
        return intent
    }

    @Test
    fun appMenuRowsOpenTheirScreens() {
        val nav = menu()
        assertEquals(R.id.appMenuFragment, nav.currentDestination!!.id)
        assertEquals("com.zentarix.client.ui.AppSettingsController", nav.started(MenuDirections.toSettings()).component!!.className)
        assertEquals("com.zentarix.client.ui.debug.DebugSettingsController", nav.started(MenuDirections.toDebug()).component!!.className)
        assertEquals(
            "com.zentarix.client.ui.settings.SelectNotificationEventController",
            nav.started(MenuDirections.toNotifications()).component!!.className
        )
        nav.navigate(MenuDirections.toSupport())
        assertEquals(R.id.helpFragment, nav.currentDestination!!.id)
    }

    @Test
    fun helpAndLegalPagesOpenInTheWebViewScreen() {
        val nav = menu()
        nav.navigate(MenuDirections.toSupport())
        val faq = nav.started(FaqDirections.toFaqWebView("http://127.0.0.1:18080/go/help"))
        assertEquals("com.zentarix.client.ui.WebViewController", faq.component!!.className)
        assertEquals(
            WebViewControllerArgs("http://127.0.0.1:18080/go/help", R.string.support_weblink_help),
            WebViewControllerArgs.fromBundle(faq.extras!!)
        )
        assertEquals("com.zentarix.client.ui.FeedbackController", nav.started(FaqDirections.toFaqSearch()).component!!.className)

        nav.navigate(FaqDirections.toFaqList())
        assertEquals(R.id.legalFragment, nav.currentDestination!!.id)
        val terms = WebViewControllerArgs.fromBundle(nav.started(LegalDirections.toTermsWebView("http://127.0.0.1:18080/go/terms")).extras!!)
        assertEquals(WebViewControllerArgs("http://127.0.0.1:18080/go/terms", R.string.support_weblink_terms), terms)
        val privacy = WebViewControllerArgs.fromBundle(nav.started(LegalDirections.toPrivacyWebView("http://127.0.0.1:18080/go/privacy")).extras!!)
        assertEquals(R.string.support_weblink_privacy, privacy.titleId)
    }
}
