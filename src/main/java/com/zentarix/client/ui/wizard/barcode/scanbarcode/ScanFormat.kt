package com.zentarix.client.ui.wizard.barcode.scanbarcode

/**
 * What a sticker scan reads: the device-model QR code (recognised by the server) or the serial
 * number barcode (read on the phone).
 */
enum class ScanFormat {
    DeviceModel,
    SerialNumber,
}
