package com.zentarix.client.ui.signin

import com.zentarix.client.AppCloudTest
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.AppCloud.awaitTrue
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The login screen's Forgot password? opens the reset-password screen with the typed e-mail;
 * its Reset password asks the cloud for a reset mail: a known account succeeds, an unknown one gets
 * the user-not-found error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class ResetPasswordTest : AppCloudTest() {
    private fun request(email: String): ResetPasswordPhase {
        val app = RuntimeEnvironment.getApplication()
        val login = LoginScreen.open()
        LoginScreen.type(login, 0, email)
        LoginScreen.tap(login, app.getString(R.string.forgot_password))
        val screen = LoginScreen.next(login, ResetPasswordActivity::class.java)
        val model = ViewModelProvider(screen)[ResetPasswordViewModel::class.java]
        assertEquals(email, model.uiStateFlow.value.email)
        LoginScreen.tap(screen, app.getString(R.string.password_reset_btn))
        return awaitTrue {
            model.uiStateFlow.value.phase.takeIf { it != ResetPasswordPhase.Idle && it != ResetPasswordPhase.Sending }
        }
    }

    @Test
    fun knownEmailGetsTheResetMail() {
        assertEquals(ResetPasswordPhase.Success, request("demo@example.com"))
    }

    @Test
    fun unknownEmailIsNotFound() {
        assertEquals(ResetPasswordPhase.Error(ErrorType.UserNotFound), request("nobody@example.com"))
    }
}
