package com.zentarix.client.ui.select_cloud

import com.zentarix.client.AppCloudTest
import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.AppCloud
import com.zentarix.client.BuildConfig
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.ui.signin.LoginViaPasswordFragment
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
 * Job 9: the cloud picker the login screen opens lists the app's default cloud and the cloud
 * stand-in's customer clouds; the chosen cloud, handed back to the login screen, is the one whose
 * API hosts the rebuilt network SDK then uses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class SelectCloudTest : AppCloudTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun chosenCloudsHostsAreWhatTheSdkUses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get()
        idle()
        val loginScreen = login.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<LoginViaPasswordFragment>().single()
        assertEquals(BuildConfig.CLOUD_URL, GlobalContext.get().createZentarixNetworkSdk().baseApiUrl)

        val picker = Robolectric.buildActivity(SelectCloudController::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(com.zentarix.client.R.id.cloudRecycler)
        val adapter = list.adapter as SelectCloudAdapter
        AppCloud.awaitTrue { adapter.currentList.takeIf { it.size >= 3 } }
        assertEquals(setOf("APP DEFAULT CLOUD", "default", "lab"), adapter.currentList.map { it.id }.toSet())

        val lab = adapter.currentList.indexOfFirst { it.id == "lab" }
        picker.onCloudSelected(adapter.currentList[lab]) // what the row's click calls
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        @Suppress("DEPRECATION")
        loginScreen.onActivityResult(39973, Activity.RESULT_OK, null)
        idle()
        val sdk = GlobalContext.get().createZentarixNetworkSdk()
        assertEquals(BuildConfig.CLOUD_URL + "lab/v4/", sdk.baseApiUrl)
        assertEquals(BuildConfig.CLOUD_URL + "lab/v5/", sdk.publicApi5Url)
    }
}
