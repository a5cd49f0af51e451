/*
 * Wraps a ZXingScannerView that fills this layout and acts as its result handler. setFormat limits
 * which barcodes are decoded. startScanner creates the coroutine scope and starts the camera, and
 * stopScanner undoes both; QR recognition can only launch between those two calls. handleResult
 * reports each decoded result to the ScanListener, either at once for serial barcodes or after a
 * server recognition call, and then resumes the preview so that scanning goes on.
 */
package com.zentarix.client.ui.wizard.barcode

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zentarix.client.R
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.sdk.network.data.error.DeviceModelsError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.DeviceModel
import com.zentarix.sdk.network.data.v5.RecognizeDeviceModelRequest
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * The sticker scanner: a camera preview that decodes barcodes. A serial-number barcode is read on
 * the phone; a QR code is sent to the server, which answers with the device model (and serial).
 */
class ZentarixScannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ZXingScannerView.ResultHandler {

    interface ScanListener {
        fun onScanned(result: ScanResult)

        fun getApiService(): Api5Service
    }

    sealed class ScanResult {
        data class Success(val payload: ScanPayload) : ScanResult()
        data class Failure(val message: String) : ScanResult()
        /** A running recognition was dropped for a newer scan, which is now in process. */
        object Cancelled : ScanResult()
    }

    sealed class ScanPayload {
        data class DeviceModelPayload(val model: DeviceModel) : ScanPayload()
        data class SerialNumberPayload(val serial: String) : ScanPayload()
    }

    private val scanner = ZXingScannerView(context)
    private var scope: CoroutineScope? = null
    private var recognition: Job? = null
    private var callback: ScanListener? = null
    /**
     * Starts as DeviceModel, and init applies it, so only QR codes are decoded until setFormat is
     * called.
     */
    private var format: ScanFormat = ScanFormat.DeviceModel

    init {
        addView(scanner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setFormat(format)
    }

    /** The preview the device feeds its frames into. */
    val cameraView: ZXingScannerView get() = scanner

    fun setFormat(format: ScanFormat) {
        this.format = format
        scanner.setFormats(
            when (format) {
                ScanFormat.DeviceModel -> listOf(BarcodeFormat.QR_CODE)
                // SerialNumber also accepts QR codes; handleResult sends those to the server
                // instead of reading them on the phone.
                ScanFormat.SerialNumber -> listOf(
                    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13,
                    BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE,
                )
            }
        )
    }

    fun setCallback(callback: ScanListener?) {
        this.callback = callback
    }

    fun startScanner() {
        // Creates a fresh SupervisorJob on each start, so one failed recognition does not cancel
        // its siblings, and a scope that stopScanner cancelled is never reused.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scanner.setResultHandler(this)
        scanner.startCamera()
    }

    fun stopScanner() {
        scanner.stopCamera()
        scanner.setResultHandler(null)
        scope?.cancel()
        scope = null
        // The job was already cancelled along with the scope, so its report and resume never run.
        recognition = null
    }

    override fun handleResult(rawResult: Result) {
        // With no listener set, the result is dropped and the preview stays paused.
        val listener = callback ?: return
        val text = rawResult.text.orEmpty().trim()
        // Example: in SerialNumber format a CODE_128 result takes this branch, while a QR result
        // skips it and goes to the server, just as in DeviceModel format.
        if (format == ScanFormat.SerialNumber && rawResult.barcodeFormat != BarcodeFormat.QR_CODE) {
            // Serial barcodes are read on the phone, without a call to the server.
            if (text.isNotEmpty()) {
                listener.onScanned(ScanResult.Success(ScanPayload.SerialNumberPayload(text)))
            } else {
                listener.onScanned(ScanResult.Failure(context.getString(R.string.device_id_scanner_invalid_format)))
            }
            scanner.resumeCameraPreview(this)
            return
        }
        // Keeps at most one recognition running: an unfinished one is cancelled and reported as
        // Cancelled before the new one starts.
        recognition?.takeIf { it.isActive }?.let {
            it.cancel()
            listener.onScanned(ScanResult.Cancelled)
        }
        // scope is null before startScanner, so nothing is launched and the listener is not
        // called.
        recognition = scope?.launch {
            val result = try {
                val model = listener.getApiService().recognizeDeviceModel(RecognizeDeviceModelRequest(text)).executeAsync()
                // The format is read when the answer arrives, so a setFormat call made during the
                // request decides how that answer is reported.
                if (format == ScanFormat.SerialNumber) {
                    val serial = model.deviceInfo.serialNumber
                    if (serial != null) {
                        ScanResult.Success(ScanPayload.SerialNumberPayload(serial))
                    } else {
                        ScanResult.Failure(context.getString(R.string.device_id_scanner_invalid_format))
                    }
                } else {
                    ScanResult.Success(ScanPayload.DeviceModelPayload(model))
                }
            } catch (error: NetworkError) {
                ScanResult.Failure(
                    context.getString(
                        when (error) {
                            is DeviceModelsError.UnrecognizedFormat -> R.string.scan_to_add_unrecognized_format
                            is DeviceModelsError.UnsupportedDevice -> R.string.scan_to_add_unsupported_model
                            else -> R.string.errNetwUnavailable
                        }
                    )
                )
            }
            listener.onScanned(result)
            scanner.resumeCameraPreview(this@ZentarixScannerView)
        }
    }
}
