package com.zentarix.client.ui.wizard

import android.Manifest
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.zentarix.client.network.CameraService
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.methods.qr.ChooseNetworkViewModel
import com.zentarix.client.ui.wizard.methods.qr.QrMethodState
import com.zentarix.client.ui.wizard.methods.wireless.PasswordError
import com.zentarix.sdk.network.data.v4.LedColor
import com.zentarix.sdk.network.data.v5.AttachmentTokenStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 37: the QR (wireless) path: the phone's Wi-Fi list, the password, the QR code the cloud
 * draws for the camera, and the tracker until the camera is on the account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QrPathTest {
    private val cloud = WizardCloud(wizardTestModule())
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val collectors = CoroutineScope(Dispatchers.Unconfined)
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        scope.cancel()
        collectors.cancel()
        cloud.close()
    }

    private fun network(ssid: String, capabilities: String, level: Int) = ScanResult().apply {
        @Suppress("DEPRECATION")
        SSID = ssid
        this.capabilities = capabilities
        this.level = level
    }

    private fun phoneSeesNetworks() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = app.getSystemService(WifiManager::class.java)
        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        shadowOf(wifi).setScanResults(listOf(network("Cafe", "[ESS]", -80), network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -45)))
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    @Test
    fun listsAndAsksPassword() {
        phoneSeesNetworks()
        val model = CameraModelInfo("zentarix", "Zentarix", "zx-100", "ZX-100 indoor", LedColor.ORANGE)
        val choose = ChooseNetworkViewModel(app, model)
        cloud.await { choose.state.value is QrMethodState.Success }
        val points = (choose.state.value as QrMethodState.Success).accessPoints
        assertEquals(listOf("HomeNet", "Cafe"), points.map { it.ssid })
        val requests = mutableListOf<ChooseNetworkViewModel.QrCodeEvent>()
        collectors.launch { choose.uiEvents.collect { requests += it } }
        choose.accessPointSelected("HomeNet", secure = true)
        choose.passwordForm.value!!.onPasswordChange("secret-pass")
        choose.passwordForm.value!!.onDone()
        cloud.await { requests.isNotEmpty() }
        assertEquals(ChooseNetworkViewModel.QrCodeEvent.ShowQrCode("HomeNet", "secret-pass"), requests.single())
    }

    @Test
    fun modelsThatRejectAnAmpersandFlagIt() {
        phoneSeesNetworks()
        val choose = ChooseNetworkViewModel(app, CameraModelInfo("zentarix", "Zentarix", "cute-2", "Cute 2", null))
        cloud.await { choose.state.value is QrMethodState.Success }
        choose.accessPointSelected("HomeNet", secure = true)
        choose.passwordForm.value!!.onPasswordChange("a&b")
        assertEquals(PasswordError.InvalidCharacter('&'), choose.passwordForm.value!!.passwordError)
        choose.passwordForm.value!!.onPasswordChange("ab")
        assertNull(choose.passwordForm.value!!.passwordError)
    }

    @Test
    fun cloudDrawsTheQrCodeForANewToken() = runBlocking {
        val service = CameraService()
        val token = service.requestAttachmentToken("ZX-100 indoor")
        assertEquals(AttachmentTokenStatus.PENDING, token.status)
        val qr = service.generateQrCode(token.id, "HomeNet", "secret-pass")!!
        assertTrue(qr.width > 0 && qr.height > 0)
        // Each request gives a new token, so a retry shows a new code.
        assertTrue(service.requestAttachmentToken("ZX-100 indoor").id != token.id)
    }
}
