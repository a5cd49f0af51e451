/*
 * Supplies the pieces of the serial-number entry step as composable lambda values: a back button
 * for the app bar, plus title, illustration and subtitle slots that a caller places inside a row.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.Images
import com.zentarix.client.Strings
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import ui.barcode.barcodePainterResource
import ui.barcode.barcodeStringResource

object EnterSerialNumberComposables {
    val button: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * The title and the illustration both look up their resources through barcode helpers with
     * ScanFormat.SerialNumber, so that format decides which text and image are shown.
     */
    val title: @Composable RowScope.() -> Unit = {
        Text(text = barcodeStringResource(Strings.enter_serial_number_title, ScanFormat.SerialNumber))
    }

    val image: @Composable RowScope.() -> Unit = {
        Icon(painter = barcodePainterResource(Images.wired_connection_illustration, ScanFormat.SerialNumber), contentDescription = null)
    }

    /**
     * The subtitle uses a plain string resource, with no barcode-format lookup.
     */
    val subtitle: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Strings.wired_camera_negotiation_subtitle))
    }
}
