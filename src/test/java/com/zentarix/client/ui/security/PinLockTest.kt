package com.zentarix.client.ui.security

import com.zentarix.client.AppCloudTest
import android.content.Context
import android.os.Looper
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.zentarix.client.AppCloud
import com.zentarix.client.ViewIds2
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.AppSettingsController
import com.zentarix.client.ui.settings.EnterPasscodeController
import com.zentarix.client.widget.SettingsEditableItem
import com.zentarix.client.widget.SettingsToggleItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A PIN set in the security settings (EnterPasscodeController) is asked for by
 * PasscodeController when the app's settings screen (a PasscodeLockActivity) comes back after more than a minute in the background;
 * a wrong PIN is refused with the "wrong PIN" label, the right one unlocks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class PinLockTest : AppCloudTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun pinSetInSettingsLocksTheAppAfterBackgroundTime() {
        AppCloud.signIn()
        val cache = GlobalContext.get().get<UserDataCache>()
        val login = AppCloud.awaitTrue { cache.login }

        val settings = Robolectric.buildActivity(EnterPasscodeController::class.java).setup().get()
        // the PIN switch shows, inside the window, with its title
        val usePin = settings.findViewById<SettingsToggleItem>(ViewIds2.usePasscodeSwitch)
        assertTrue(usePin.getGlobalVisibleRect(Rect()))
        assertEquals("Ask for a PIN code", usePin.title)
        usePin.performClick()
        settings.findViewById<SettingsEditableItem>(ViewIds2.enterPasscodeItem).text = "1234"
        settings.findViewById<SettingsEditableItem>(ViewIds2.reEnterPasscodeItem).text = "1234"
        assertEquals("1234", cache.getPin(login))
        // PIN only: biometric unlock (turned on with the PIN) switched off (the host has no AndroidKeyStore for its key).
        settings.findViewById<SettingsToggleItem>(ViewIds2.useBiometricSwitch).performClick()
        assertFalse(cache.isPinBiometricEnabled(login))

        // Just set: the settings screen opens without asking.
        val main = Robolectric.buildActivity(AppSettingsController::class.java).setup()
        idle()
        assertNull(shadowOf(main.get()).nextStartedActivityForResult)

        // Two minutes in the background, then back.
        main.pause().stop()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ui.LoginController", Context.MODE_PRIVATE)
        val (time, appId) = prefs.getString("LAST_USAGE_TIME", null)!!.split("::")
        prefs.edit().putString("LAST_USAGE_TIME", "${time.toLong() - 120_000}::$appId").commit()
        main.restart().resume().postResume()
        idle()
        val ask = shadowOf(main.get()).nextStartedActivityForResult.intent
        assertEquals(PasscodeController::class.java.name, ask.component!!.className)

        val lock = Robolectric.buildActivity(PasscodeController::class.java, ask).setup().get()
        fun type(pin: String) = pin.forEach { lock.findViewById<View>(lock.resources.getIdentifier("btn$it", "id", lock.packageName)).performClick() }
        type("0000")
        val wrong = lock.findViewById<TextView>(ViewIds2.wrongPasswordLabel)
        assertEquals(View.VISIBLE, wrong.visibility)
        assertEquals("Wrong PIN code", wrong.text.toString())
        assertTrue(wrong.getGlobalVisibleRect(Rect()))
        assertFalse(lock.isFinishing)
        type("1234")
        assertTrue(lock.isFinishing)
        assertEquals(1, shadowOf(lock).resultCode)
    }
}
