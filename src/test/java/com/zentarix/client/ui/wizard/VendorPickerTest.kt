package com.zentarix.client.ui.wizard

import android.content.Intent
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.ui.wizard.summary.CameraModelSummaryFragment
import com.zentarix.client.ui.wizard.summary.CameraModelSummaryFragmentArgs
import com.zentarix.client.ui.wizard.vendors.VendorsFragment
import com.zentarix.client.ui.wizard.vendors.VendorsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The vendor and model picker (opened from the menu tab's Add camera row), and the model
 * search, against the cloud stand-in's catalogue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class VendorPickerTest : AppCloudTest() {
    @Test
    fun pickVendorModelAndSearch(): Unit = with(WizardScreens(fromMenu = true)) {
        val vendors = screen<VendorsFragment>().model<VendorsViewModel>()
        // The only embedded vendor of the catalogue opens its models at once.
        AppCloud.awaitTrue(20_000) { texts().takeIf { "ZX-200 outdoor" in it } }
        assertTrue(texts().containsAll(listOf("Zentarix", "ZX-100 indoor")))

        // A model the catalogue doesn't list, and a vendor with no models, open the shop instead.
        vendors.selectDeviceModel("zentarix", "zx-999", "ZX-999")
        vendors.selectEmbeddedVendor("nobody")
        repeat(2) { assertEquals(Intent.ACTION_VIEW, AppCloud.awaitTrue { shadowOf(main).nextStartedActivity }.action) }

        // The search matches the tokens anywhere in "vendor model"; a model attached by QR code or
        // serial number goes to the summary with both ways.
        vendors.searchClicked()
        type("zx 100")
        AppCloud.awaitTrue { texts().takeIf { t -> t.any { "ZX-100" in it } && t.none { "ZX-200" in it } } }
        val found = shown().single { "ZX-100" in it.text }
        assertTrue(found.spanStyles.isNotEmpty())
        click(found.text)
        val summary = screen<CameraModelSummaryFragment>()
        val args = CameraModelSummaryFragmentArgs.fromBundle(summary.requireArguments())
        assertEquals(WirelessCameraConnectionType.QrCode, args.wirelessCameraConnectionType)
        assertEquals(WiredCameraConnectionType.SerialNumber, args.wiredCameraConnectionType)
        assertEquals("zx-100", session().cameraModelInfo.modelId)
    }
}
