/*
 * Resolves per-format strings and drawables for barcode scanning UI. Each referenced array holds
 * one entry per format, chosen by getFormatIndex: DeviceModel reads entry 1 and every other format
 * reads entry 0. The composable wrappers take Resources from LocalContext and delegate to the
 * Resources extensions, which can also be called outside composition.
 */
package ui.barcode

import android.content.res.Resources
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.Locale
import com.zentarix.client.LayoutIds
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat

@Composable
@ReadOnlyComposable
fun barcodeStringResource(
    @StringRes id: Int,
    format: ScanFormat,
): String {
    val resources = LocalContext.current.resources
    return resources.getBarcodeString(id, format)
}

@Composable
fun barcodePainterResource(
    @ArrayRes id: Int,
    format: ScanFormat,
): Painter {
    val resources = LocalContext.current.resources
    val drawableResourceId = resources.getBarcodeResourceId(id, format)
    return painterResource(drawableResourceId)
}

fun Resources.getBarcodeResourceId(
    @ArrayRes arrayId: Int,
    format: ScanFormat,
): Int {
    val formatIndex = format.getFormatIndex()
    val typedArray = obtainTypedArray(arrayId)
    // If the entry at that index is not a resource reference, -1 is returned.
    val resourceId = typedArray.getResourceId(formatIndex, -1)
    // The TypedArray is recycled only after the id has been read out as an Int, so the returned
    // value is still usable.
    typedArray.recycle()
    return resourceId
}

fun Resources.getBarcodeString(
    @StringRes stringId: Int,
    format: ScanFormat,
): String {
    val formatIndex = format.getFormatIndex()

    // For DeviceModel, entry 1 of this array is substituted into the format argument of stringId.
    val formatLiteral = getStringArray(LayoutIds.FORMAT_LITERALS)[formatIndex]

    val result = getString(stringId, formatLiteral)

    // Only the first character is uppercased, using the current locale's rules.
    return result.capitalize(Locale.current)
}

// Index of the format's entry in the per-format resource arrays
private fun ScanFormat.getFormatIndex() = if (this == ScanFormat.DeviceModel) 1 else 0
