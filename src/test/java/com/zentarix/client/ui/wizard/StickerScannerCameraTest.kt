package com.zentarix.client.ui.wizard

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 36 (sticker scanner): the scanner's camera (the device stand-in) is fed a frame holding a
 * sticker QR code; the real ZXing reader decodes it and the result reaches the scanner's handler
 * only while the camera runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StickerScannerCameraTest {

    private fun qrFrame(text: String, size: Int = 200): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        return ByteArray(size * size) { i -> if (matrix.get(i % size, i / size)) 0 else 0xFF.toByte() }
    }

    @Test
    fun fedStickerFrameIsDecodedWhileTheCameraRuns() {
        val camera = ZXingScannerView(RuntimeEnvironment.getApplication())
        camera.setFormats(listOf(BarcodeFormat.QR_CODE))
        val results = mutableListOf<Result>()
        camera.setResultHandler { results += it }
        val frame = qrFrame("SN:ZX1234567890")

        assertNull(camera.feedFrame(frame, 200, 200))

        camera.startCamera()
        camera.feedFrame(frame, 200, 200)
        assertEquals(listOf("SN:ZX1234567890"), results.map { it.text })

        // After a result the preview waits until the handler resumes it.
        camera.feedFrame(frame, 200, 200)
        assertEquals(1, results.size)
        camera.resumeCameraPreview { results += it }
        camera.feedFrame(frame, 200, 200)
        assertEquals(2, results.size)
    }
}
