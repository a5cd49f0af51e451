/*
 * A user signs in through the LoginScreen helpers, typing into fields by position and tapping Sign
 * in by its string resource. The tests wait with awaitTrue for the LoginViewModel's state and
 * modal, for shown dialogs or for a started activity. Then they ask a network SDK, built from the
 * Koin graph, whether it holds an access token. The screen and its model are lazy, so each test
 * opens its own login screen on first use.
 */
package com.zentarix.client.ui.signin

import com.zentarix.client.all
import com.zentarix.client.AppCloudTest
import android.app.Application
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloud.awaitTrue
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Sign-in on the login screen, as a user types the e-mail and password and taps Sign in. The
 * 2FA account gets the code step and, with the right code typed, MainActivity; a wrong password
 * shows the screen's error dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class LoginTest : AppCloudTest() {
    private val app get() = RuntimeEnvironment.getApplication() as Application
    /**
     * Opened on first access, which is the first signIn call. JUnit makes a new instance for each
     * test, so every test gets a fresh screen.
     */
    private val screen by lazy { LoginScreen.open() }
    /**
     * The activity's view model store gives back the LoginViewModel the screen itself uses, so its
     * state flows can be read here.
     */
    private val model by lazy { ViewModelProvider(screen)[LoginViewModel::class.java] }

    private fun signIn(login: String, password: String) {
        // Field 0 is the e-mail and field 1 is the password, by their order on screen.
        LoginScreen.type(screen, 0, login)
        LoginScreen.type(screen, 1, password)
        LoginScreen.tap(screen, app.getString(R.string.sign_in))
    }

    @Test
    fun passwordThenTwoFaCodeOpensMain() {
        signIn("secure@example.com", "Secure-pass-2024")
        // The code step follows only after the password is accepted for this account.
        awaitTrue { model.screen.value.takeIf { it == LoginViewModel.LoginModelState.TwoFaConfirmationRequired } }
        // the code was sent (the progress modal is gone): the code step asks for it
        awaitTrue { Unit.takeIf { model.modal.value == null } }
        assertTrue(app.getString(R.string.two_fa_description) in StartApp.visibleText(screen.window.decorView))
        // The first EditText that is shown is the code field. awaitTrue keeps polling until one
        // appears.
        val code = awaitTrue { screen.window.decorView.all().filterIsInstance<EditText>().firstOrNull { it.isShown } }
        // No tap follows: typing the full code is enough for MainActivity to start.
        code.setText("123456")
        // MainActivity is started through the application, so the application's shadow is the one
        // checked.
        val main = awaitTrue { shadowOf(app).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(GlobalContext.get().createZentarixNetworkSdk().hasAccessToken())
    }

    @Test
    fun wrongPasswordShowsTheLoginError() {
        signIn("demo@example.com", "not-the-password")
        val shown = awaitTrue {
            // Only dialogs still showing are read, each as the list of its visible texts.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { StartApp.visibleText(it.window!!.decorView) }
                .firstOrNull { app.getString(R.string.app_login_error_invalid_data) in it }
        }
        // The same dialog carries the error title as well. Its texts go in the failure message.
        assertTrue(shown.toString(), app.getString(R.string.zentarix_error) in shown)
        assertFalse(GlobalContext.get().createZentarixNetworkSdk().hasAccessToken())
        // A failed sign-in starts no activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
