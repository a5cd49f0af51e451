package com.zentarix.client.ui.select_cloud

import com.zentarix.client.AppCloudTest
import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.AppCloud
import com.zentarix.client.BuildConfig
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.ui.wizard.ComposeScreens
import org.junit.Assert.assertEquals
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
 * A long press on the login screen's Sign in opens the cloud picker, which lists the app's
 * default cloud and the cloud stand-in's customer clouds; the cloud tapped there, handed back to the
 * login screen, is the one it names and whose API hosts the rebuilt network SDK then uses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SelectCloudTest : AppCloudTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun chosenCloudsHostsAreWhatTheSdkUses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get()
        idle()
        assertEquals(BuildConfig.CLOUD_URL, GlobalContext.get().createZentarixNetworkSdk().baseApiUrl)

        // The long press on Sign in.
        var signIn = ComposeScreens(login).nodes()
            .first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Sign in" } == true }
        while (SemanticsActions.OnLongClick !in signIn.config) signIn = signIn.parent!!
        signIn.config[SemanticsActions.OnLongClick].action!!()
        val ask = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(SelectCloudController::class.java.name, ask.component!!.className)

        val picker = Robolectric.buildActivity(SelectCloudController::class.java, ask).setup().get()
        val list = picker.findViewById<RecyclerView>(com.zentarix.client.R.id.cloudRecycler)
        val adapter = list.adapter as SelectCloudAdapter
        AppCloud.awaitTrue { adapter.currentList.takeIf { it.size >= 3 } }
        assertEquals(setOf("APP DEFAULT CLOUD", "default", "lab"), adapter.currentList.map { it.id }.toSet())
        idle()
        // The lab cloud's row, by its name, tapped.
        val lab = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(com.zentarix.client.R.id.cloudName).text == "lab" }
        lab.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // The result reaches the login screen, as Android hands it back.
        shadowOf(login).receiveResult(ask, shadowOf(picker).resultCode, null)
        idle()
        // The login screen names it by its id and number.
        assertTrue(ComposeScreens(login).texts().toString(), ComposeScreens(login).texts().any { it.startsWith("lab (2)\n") })
        val sdk = GlobalContext.get().createZentarixNetworkSdk()
        assertEquals(BuildConfig.CLOUD_URL + "lab/v4/", sdk.baseApiUrl)
        assertEquals(BuildConfig.CLOUD_URL + "lab/v5/", sdk.publicApi5Url)
    }
}
