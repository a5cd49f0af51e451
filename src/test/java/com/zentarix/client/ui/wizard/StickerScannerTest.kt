package com.zentarix.client.ui.wizard

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zentarix.client.AppCloud
import com.zentarix.client.AppCloudTest
import com.zentarix.client.R
import com.zentarix.client.ResourceIds
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.wizard.barcode.CameraStickerScannerFragment
import com.zentarix.client.ui.wizard.barcode.ZentarixScannerView
import com.zentarix.client.ui.wizard.barcode.scanbarcode.CornersView
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.ui.wizard.summary.CameraModelSummaryFragment
import com.zentarix.client.ui.wizard.summary.CameraModelSummaryFragmentArgs
import com.zentarix.client.ui.wizard.vendors.VendorsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The sticker scanner: the onboarding shows where the sticker is, asks for the camera and,
 * with camera access, leads to scanning; a QR sticker fed to the preview is recognised by the cloud
 * as a model, and the scanner's button leads to choosing the model by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class StickerScannerTest : AppCloudTest() {
    private fun View.scanner(): ZentarixScannerView? = this as? ZentarixScannerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).scanner() } }

    /** Feeds the preview a camera frame showing a QR code with the text, luminance only, as the camera gives it. */
    private fun ZentarixScannerView.show(text: String) {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        cameraView.feedFrame(ByteArray(m.width * m.height) { i -> if (m[i % m.width, i / m.width]) 0 else 255.toByte() }, m.width, m.height)
    }

    @Test
    fun onboardingThenStickerIsRecognised(): Unit = with(WizardScreens()) {
        click(main.getString(R.string.vendors_scan_qr_code))
        val fragment = screen<CameraStickerScannerFragment>()
        AppCloud.awaitTrue { texts().takeIf { main.getString(ResourceIds.qrPositionTitle) in it } }

        // The sticker page leads to the camera page, whose button asks for the camera; once allowed
        // the page starts the scanning.
        click(main.getString(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1))
        click(main.getString(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_2))
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // the system's dialog covers the screen until the user allows
        controller.pause()
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        controller.resume()
        AppCloud.awaitTrue { texts().takeIf { main.getString(ResourceIds.cameraAccessGrantedTitle) in it } }
        click(main.getString(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1_POSSIBLE_PROBLEM))
        val scanner = fragment.requireView().scanner()!!
        assertTrue("the preview fills the page", scanner.height > 0)

        // A sticker the cloud doesn't know is reported, and the preview goes on.
        scanner.show("NOPE-1234")
        val unknown = main.getString(R.string.scan_to_add_unrecognized_format)
        AppCloud.awaitTrue { ShadowToast.getTextOfLatestToast()?.takeIf { it == unknown } }
        scanner.show("ZX100-0042")
        val summary = screen<CameraModelSummaryFragment>()
        val args = CameraModelSummaryFragmentArgs.fromBundle(summary.requireArguments())
        assertEquals(WirelessCameraConnectionType.QrCode, args.wirelessCameraConnectionType)
        assertEquals(WiredCameraConnectionType.SerialNumber, args.wiredCameraConnectionType)
        assertEquals("ZX100-0042", args.deviceId)
        assertEquals("zx-100", session().cameraModelInfo.modelId)

        // back on the scanner, the button under it leads to choosing the model by hand
        main.onBackPressedDispatcher.onBackPressed()
        screen<CameraStickerScannerFragment>().requireView().findViewById<View>(R.id.returnToManualBtn)!!.performClick()
        screen<VendorsFragment>()
    }

    /** The viewfinder's corner marks, measured to a smaller size and drawn again, leave the old corners out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cornersFollowNewSize() {
        val view = CornersView(RuntimeEnvironment.getApplication(), null)
        val offset = view.resources.getDimensionPixelSize(R.dimen.barcode_corner_offset)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        view.measure(exactly(200), exactly(200))
        view.draw(Canvas(bitmap))
        val oldCorner = 200 - offset - 1
        assertTrue(bitmap.getPixel(oldCorner, oldCorner) != 0)
        bitmap.eraseColor(0)
        view.measure(exactly(100), exactly(100))
        view.draw(Canvas(bitmap))
        assertEquals(0, bitmap.getPixel(oldCorner, oldCorner))
    }
}
