package com.zentarix.client.ui.signin

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.zentarix.client.AppCloud
import com.zentarix.client.ui.wizard.ComposeScreens
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The login screen as the app opens it, and the sign-in screens' Compose views as a user acts on
 * them: a field typed into by its place on screen, a control tapped by its words.
 */
object LoginScreen {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    fun open(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(RuntimeEnvironment.getApplication(), null))
            .setup().get().also { idle() }

    /** Types [text] into the [index]-th text field on screen. */
    fun type(a: FragmentActivity, index: Int, text: String) = ComposeScreens(a).type(text, index)

    /** Taps the control that shows [label]. */
    fun tap(a: FragmentActivity, label: String) = ComposeScreens(a).click(label)

    /** The screen [a] started, opened from its intent as Android would. */
    fun <A : Activity> next(a: Activity, cls: Class<A>): A {
        val intent = AppCloud.awaitTrue { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(a).nextStartedActivity }
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }
}
