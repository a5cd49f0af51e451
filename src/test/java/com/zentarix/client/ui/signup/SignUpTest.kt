package com.zentarix.client.ui.signup

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloud.awaitTrue
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.start.StartApp
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.signup.fragments.SignUpFormFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Job 5: the sign-up screen builds its form from the cloud's sign-up form, and submitting it
 * creates the account and signs in with it (MainActivity opens; the cloud serves the new user).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SignUpTest {
    companion object {
        private lateinit var server: CloudServer
        @JvmStatic @BeforeClass fun up() { server = AppCloud.start() }
        @JvmStatic @AfterClass fun down() = server.stop()
    }

    @After fun stop() = stopKoin()

    @Test
    fun serverFormCreatesTheAccountAndSignsIn() {
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val host = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fun shown() = host.childFragmentManager.primaryNavigationFragment
        fun modelOf(form: Fragment) = ViewModelProvider(form, SignUpViewModelFactory())[SignUpViewModel::class.java]
        // once the cloud's form has loaded, the screen shows it
        val form = awaitTrue { (shown() as? SignUpFormFragment)?.takeIf { modelOf(it).formRowsLive.value != null } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertSame(form, shown())
        val model = modelOf(form)
        assertEquals(
            listOf("email", "password", "source", "company", "agreement_check", "submit_button", "sign_in_button"),
            model.formRowsLive.value!!.keys.toList(),
        )
        assertTrue(StartApp.visibleText(form.requireView()).containsAll(listOf("How did you hear of us?", "On the web")))

        val values = mapOf("email" to "new.user@example.com", "password" to "Fresh-pass-2024", "agreement_check" to true)
        values.forEach { (name, value) -> model.updateRow(model.formRowsLive.value!![name]!!.copy(value = value)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        model.submitForm()

        val main = awaitTrue { shadowOf(screen).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        val user = GlobalContext.get().createZentarixNetworkSdk().api5Service!!.getRawUser().execute()
        assertTrue(user, "new.user@example.com" in user)
    }
}
