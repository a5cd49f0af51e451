package com.zentarix.client.ui.wizard.barcode.scanbarcode

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import ui.barcode.getBarcodeResourceId
import ui.barcode.getBarcodeString

/**
 * The wizard's texts and pictures for one scan format: a string gets the format's name (barcode
 * or QR code) as its argument, a per-format array gives the format's entry. Koin holds one for
 * the serial number barcode and one, named "QrCodeFormatDisplaying", for the device-model QR code.
 */
class BarcodeStrings(private val format: ScanFormat) {

    fun getText(context: Context, @StringRes resId: Int): String =
        context.resources.getBarcodeString(resId, format)

    fun getImageRes(context: Context, @ArrayRes arrayId: Int): Int =
        context.resources.getBarcodeResourceId(arrayId, format)
}
