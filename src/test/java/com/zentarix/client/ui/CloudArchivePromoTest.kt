package com.zentarix.client.ui

import android.content.Intent
import android.net.Uri
import android.widget.Button
import cloudstub.CloudServer
import com.zentarix.client.AppCloud
import com.zentarix.client.BuildConfig
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * Job 34: the cloud archive promo page (opened from the player for the current camera) sends the
 * user to the tariff page of the cloud's web pages, for that camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class CloudArchivePromoTest {
    companion object {
        private lateinit var server: CloudServer
        @BeforeClass @JvmStatic fun up() { server = AppCloud.start() }
        @AfterClass @JvmStatic fun down() = server.stop()
    }

    @After
    fun tearDown() = stopKoin()

    /** The app settles first (it replaces its network SDK once the cloud list arrives), as a user's typing would let it. */
    private fun settle() = (System.currentTimeMillis() + 1500).let { t -> AppCloud.awaitTrue { Unit.takeIf { System.currentTimeMillis() > t } } }

    @Test
    fun connectOpensTheTariffPageForTheCamera() {
        settle()
        AppCloud.signIn()
        val koin = GlobalContext.get()
        runBlocking { koin.get<CamerasProvider>().refreshCameras() }
        AppCloud.awaitTrue { koin.get<CamerasProvider>().getCameraValue("srvhome01:2") }
        koin.get<CameraContextManager>().setCameraContext("srvhome01", 2)

        val promo = Robolectric.buildActivity(CloudArchivePromoController2::class.java).setup().get()
        assertFalse("the promo stays open for a camera of the account", promo.isFinishing)
        promo.findViewById<Button>(R.id.connectButton).performClick()

        val page = shadowOf(promo).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        val uri: Uri = page.data!!
        assertTrue(uri.toString(), uri.toString().startsWith(BuildConfig.CLOUD_URL + "web/my-tariff?"))
        val go = uri.getQueryParameter("_go")!!
        assertTrue(go, go.contains("\"cameras\":{\"srvhome01\":[\"2\"]}") && go.contains("configure"))
    }
}
