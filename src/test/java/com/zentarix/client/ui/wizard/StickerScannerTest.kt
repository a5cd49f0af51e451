package com.zentarix.client.ui.wizard

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.wizard.barcode.ZentarixScannerView
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.client.ui.wizard.onboarding.OnboardingPager
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import com.zentarix.sdk.network.service.v5.Api5Service
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 36: the sticker scanner: the onboarding shows where the sticker is and, with camera access,
 * leads to scanning; a QR sticker fed to the preview is recognised by the cloud as a model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StickerScannerTest {
    private val cloud = WizardCloud(wizardTestModule())

    @After
    fun tearDown() = cloud.close()

    private fun nodes(view: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        fun find(v: View) {
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        find(view)
        return out
    }

    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }.orEmpty()

    private fun clickButton(activity: ComponentActivity, label: String) {
        val all = nodes(activity.window.decorView)
        val labelNode = all.first { text(it) == label }
        val button = all.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && (n.id == labelNode.id || n.children.any { it.id == labelNode.id }) }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** A camera frame showing a QR code with the text, luminance only, as the preview gives it. */
    private fun qrFrame(text: String): Triple<ByteArray, Int, Int> {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bytes = ByteArray(m.width * m.height) { i -> if (m[i % m.width, i / m.width]) 0 else 255.toByte() }
        return Triple(bytes, m.width, m.height)
    }

    @OptIn(ExperimentalPermissionsApi::class, ExperimentalPagerApi::class)
    @Test
    fun onboardingThenStickerIsRecognised() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var startScanning = 0
        activity.setContent {
            ZentarixTheme {
                OnboardingPager(
                    showStickerLocation = true,
                    autoRequestPermission = false,
                    onCameraPermissionResult = {},
                    onStartScanningClick = { startScanning++ },
                    onGrantCameraAccessClick = {},
                )
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(nodes(activity.window.decorView).any { text(it) == app.getString(ResourceIds.qrPositionTitle) })

        // The sticker page leads to the camera page, which (camera allowed) starts the scanning.
        clickButton(activity, app.getString(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1))
        assertTrue(nodes(activity.window.decorView).any { text(it) == app.getString(ResourceIds.cameraAccessGrantedTitle) })
        clickButton(activity, app.getString(ResourceIds.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1_POSSIBLE_PROBLEM))
        assertEquals(1, startScanning)

        val results = mutableListOf<ZentarixScannerView.ScanResult2>()
        val scanner = ZentarixScannerView(app)
        scanner.setFormat(ScanFormat.DeviceModel)
        scanner.setCallback(object : ZentarixScannerView.ScanListener {
            override fun onScanned(result: ZentarixScannerView.ScanResult2) { results += result }
            override fun getApiService(): Api5Service = cloud.sdk.api5Service!!
        })
        scanner.startScanner()

        // A sticker the cloud doesn't know is reported as a failure, and the preview goes on.
        val (unknown, w1, h1) = qrFrame("NOPE-1234")
        scanner.cameraView.feedFrame(unknown, w1, h1)
        cloud.await { results.isNotEmpty() }
        assertTrue(results.single() is ZentarixScannerView.ScanResult2.Failure)

        val (frame, w, h) = qrFrame("ZX100-0042")
        scanner.cameraView.feedFrame(frame, w, h)
        cloud.await { results.size == 2 }
        val model = ((results[1] as ZentarixScannerView.ScanResult2.Success).payload as ZentarixScannerView.ScanPayload.DeviceModelPayload).model
        assertEquals("zx-100", model.id)
        assertEquals(listOf(AttachmentMethodType.QR_CODE, AttachmentMethodType.SERIAL_NUMBER), model.attachmentMethods)
        scanner.stopScanner()
    }
}
