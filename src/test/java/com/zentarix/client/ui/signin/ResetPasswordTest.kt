package com.zentarix.client.ui.signin

import com.zentarix.client.AppCloudTest
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloud.awaitTrue
import com.zentarix.client.start.StartTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 4: the reset-password screen (opened from the login screen with the typed e-mail) asks the
 * cloud for a reset mail: a known account succeeds, an unknown one gets the user-not-found error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class ResetPasswordTest : AppCloudTest() {
    private fun request(email: String): ResetPasswordPhase {
        val intent = Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity::class.java).putExtra("email", email)
        val screen = Robolectric.buildActivity(ResetPasswordActivity::class.java, intent).setup().get()
        val model = ViewModelProvider(screen)[ResetPasswordViewModel::class.java]
        assertEquals(email, model.uiStateFlow.value.email)
        model.requestNewPasswordClicked()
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
