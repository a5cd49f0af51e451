package com.zentarix.client.ui.signup

import com.zentarix.client.all
import com.zentarix.client.AppCloudTest
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloud.awaitTrue
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.signin.LoginScreen
import com.zentarix.client.ui.signup.fragments.SignUpFormFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * No account yet? on the login screen opens the sign-up screen, which builds its form from
 * the cloud's sign-up form; filled in and sent with its Sign up, it creates the account and signs
 * in with it (MainActivity opens; the cloud serves the new user); an e-mail already taken is
 * refused with the screen's user-exists message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SignUpTest : AppCloudTest() {
    /** Opened as a user does: No account yet? on the login screen. */
    private val screen by lazy {
        val login = LoginScreen.open()
        LoginScreen.tap(login, login.getString(R.string.have_no_account))
        LoginScreen.next(login, SignUpActivity::class.java)
    }

    /** The form shown once the cloud's form has loaded, and its view model. */
    private fun loadedForm(): Pair<SignUpFormFragment, SignUpViewModel> {
        val host = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fun shown() = host.childFragmentManager.primaryNavigationFragment
        fun modelOf(form: Fragment) = ViewModelProvider(form, SignUpViewModelFactory())[SignUpViewModel::class.java]
        val form = awaitTrue { (shown() as? SignUpFormFragment)?.takeIf { modelOf(it).formRowsLive.value != null } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertSame(form, shown())
        return form to modelOf(form)
    }

    /** Types the e-mail and password, ticks the agreement and taps the form's Sign up. */
    private fun submit(form: SignUpFormFragment, email: String, password: String) {
        val views = form.requireView().all()
        views.filterIsInstance<EditText>().let { it[0].setText(email); it[1].setText(password) }
        views.filterIsInstance<CheckBox>().single().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        views.first { it is Button && it.text.toString() == "Sign up" }.performClick()
    }

    @Test
    fun serverFormCreatesTheAccountAndSignsIn() {
        val (form, model) = loadedForm()
        val names = listOf("email", "password", "source", "company", "agreement_check", "submit_button", "sign_in_button")
        assertEquals(names, model.formRowsLive.value!!.keys.toList())
        assertTrue(StartApp.visibleText(form.requireView()).containsAll(listOf("How did you hear of us?", "On the web")))
        submit(form, "new.user@example.com", "Fresh-pass-2024")

        assertEquals(MainActivity::class.java.name, awaitTrue { shadowOf(screen).nextStartedActivity }.component!!.className)
        val user = GlobalContext.get().createZentarixNetworkSdk().api5Service!!.getRawUser().execute()
        assertTrue(user, "new.user@example.com" in user)
    }

    @Test
    fun takenEmailIsRefusedWithTheUserExistsMessage() {
        val (form, _) = loadedForm()
        submit(form, "demo@example.com", "Fresh-pass-2024")
        val shown = awaitTrue {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { StartApp.visibleText(it.window!!.decorView) }
                .firstOrNull { screen.getString(R.string.user_exist_message) in it }
        }
        assertTrue(shown.toString(), screen.getString(R.string.user_exist_title) in shown)
        assertFalse(GlobalContext.get().createZentarixNetworkSdk().hasAccessToken())
    }
}
