package com.zentarix.client.ui.menu

import com.zentarix.client.all
import com.zentarix.client.AppCloudTest
import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.api.UserRepository
import app.archive.AuthController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.ViewIds2
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.SplashActivity
import com.zentarix.client.ui.signin.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration
import kotlinx.coroutines.runBlocking

/**
 * The app menu's log-out action (account row, Log out, Yes) revokes the token in the cloud,
 * clears the session and opens the login screen with no session-ended warning over it; the next
 * start (Splash) routes a user who has seen the tutorial to the login screen. A session the cloud
 * ends is told once, on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class LogoutTest : AppCloudTest() {
    @Test
    fun logoutClearsTheSessionAndTheNextStartOpensLogin() {
        // A user who has seen the tutorial (else Splash opens it first, signed out or not).
        GlobalContext.get().get<UserDataCache>().isTutorialShown = true
        val tokenId = AppCloud.signIn().accessToken!!.id
        assertNotNull(server.store().tokenOf(tokenId))
        val auth = GlobalContext.get().get<AuthController>()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuGraph
        val menu = AppCloud.awaitTrue {
            main.supportFragmentManager.findFragmentById(ViewIds.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as? AppMenuFragment
        }
        (menu as PreferenceFragmentCompat).findPreference<Preference>("account")!!.performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<ListView>(ViewIds2.list)
        rows.performItemClick(null, rows.adapter.count - 1, 0)
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        AppCloud.awaitTrue { auth.logoutLiveData.value.value?.takeIf { it } }

        assertNull("token revoked in the cloud", server.store().tokenOf(tokenId))
        assertFalse(GlobalContext.get().createZentarixNetworkSdk().hasAccessToken())
        assertNull(GlobalContext.get().get<UserDataCache>().credentials?.accessToken)
        // The login screen opens, with no session-ended warning over it.
        val started = AppCloud.awaitTrue { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == LoginActivity::class.java.name } }
        Robolectric.buildActivity(LoginActivity::class.java, started).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val warning = main.getString(R.string.dialog_message_token_removed)
        fun View.texts(): List<String> = all().mapNotNull { (it as? TextView)?.text?.toString() }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && warning in it.window!!.decorView.texts() })
        // The next start: Splash routes to the login screen.
        while (shadowOf(main).nextStartedActivity != null) continue
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = AppCloud.awaitTrue { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        // A session the cloud ends (here the account deleted elsewhere) is told once: the login
        // screen shows the warning, and after its OK the next signed-out screen opens without it.
        fun Activity.warnings() = ShadowDialog.getShownDialogs().filter { d ->
            d.isShowing && warning in d.window!!.decorView.texts() && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === this }
        }
        AppCloud.signIn()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking { GlobalContext.get().get<UserRepository>().deleteUser() }
        auth.requestAuthStateUpdate()
        val ended = AppCloud.awaitTrue { shadowOf(again).nextStartedActivity?.takeIf { it.component?.className == LoginActivity::class.java.name } }
        val told = Robolectric.buildActivity(LoginActivity::class.java, ended).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        told.warnings().single().findViewById<Button>(android.R.id.button1).performClick()
        val after = Robolectric.buildActivity(LoginActivity::class.java, ended).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(after.warnings().isEmpty())
    }
}
