package com.zentarix.client.ui.wizard

import android.Manifest
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.wizard.methods.qr.ChooseNetworkFragment
import com.zentarix.client.ui.wizard.methods.qr.ChooseNetworkViewModel
import com.zentarix.client.ui.wizard.methods.qr.ShowQrCodeFragment
import com.zentarix.client.ui.wizard.methods.qr.ShowQrCodeFragmentArgs
import com.zentarix.client.ui.wizard.methods.qr.ShowQrCodeViewModel
import com.zentarix.client.ui.wizard.methods.qr.QrUiState
import com.zentarix.client.ui.wizard.methods.qr.QrMethodState
import com.zentarix.client.ui.wizard.methods.qr.CameraConnectedFragment
import com.zentarix.client.ui.wizard.methods.qr.CameraConnectedFragmentArgs
import com.zentarix.client.ui.wizard.methods.wireless.PasswordError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The QR (wireless) path: the phone's Wi-Fi list, the password, the QR code the cloud
 * draws for the camera (read as the camera would), the tracker until the camera is on the account,
 * and its new name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the QR image as a device does (LEGACY takes any bytes)
class QrPathTest : AppCloudTest() {
    private fun network(ssid: String, capabilities: String, level: Int) = ScanResult().apply {
        @Suppress("DEPRECATION")
        SSID = ssid
        this.capabilities = capabilities
        this.level = level
    }

    @Test
    fun networkPasswordQrCodeAndTracking(): Unit = with(WizardScreens()) {
        // the phone's Wi-Fi on, with two networks in reach, and location allowed and on
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = main.getSystemService(WifiManager::class.java)!!
        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        shadowOf(wifi).setScanResults(listOf(network("Cafe", "[ESS]", -80), network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -45)))
        shadowOf(main.getSystemService(LocationManager::class.java)).setLocationEnabled(true)

        // a model that rejects '&' in the Wi-Fi password, through the wizard's steps to the network list
        click("Cute 2")
        repeat(2) { click(main.getString(R.string.Next_Button)) }
        click(main.getString(R.string.turn_on_camera_button_next_text))
        val choose = screen<ChooseNetworkFragment>().model<ChooseNetworkViewModel>()
        val points = AppCloud.awaitTrue { (choose.state.value as? QrMethodState.Success)?.accessPoints }
        assertEquals(listOf("HomeNet", "Cafe"), points.map { it.ssid })

        click("HomeNet")
        val password = choose.passwordForm.value!!
        password.onPasswordChange("a&b")
        assertEquals(PasswordError.InvalidCharacter('&'), choose.passwordForm.value!!.passwordError)
        password.onPasswordChange("secret-pass")
        assertNull(choose.passwordForm.value!!.passwordError)
        choose.passwordForm.value!!.onDone()

        // The QR code the cloud draws for a new attachment token, and the tracker until the camera is in.
        val qr = screen<ShowQrCodeFragment>()
        assertEquals(ShowQrCodeFragmentArgs("HomeNet", "secret-pass"), ShowQrCodeFragmentArgs.fromBundle(qr.requireArguments()))
        val shown = AppCloud.awaitTrue { qr.model<ShowQrCodeViewModel>().state.value.takeIf { it != QrUiState.LoadingState } }
        val image = (shown as? QrUiState.Success)?.qrCodeBitmap ?: error("no QR code image: $shown")
        val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))).text
        assertTrue(code, "HomeNet" in code && "secret-pass" in code)

        // the camera is on the account: it gets the name typed on the connected screen
        val connected = CameraConnectedFragmentArgs.fromBundle(screen<CameraConnectedFragment>().requireArguments())
        type("Hall")
        click(main.getString(R.string.camera_connected_back_to_cameras))
        assertEquals("Hall", AppCloud.awaitTrue { cloud.camera(connected.cameraId).get("name").asString.takeIf { it == "Hall" } })
    }
}
