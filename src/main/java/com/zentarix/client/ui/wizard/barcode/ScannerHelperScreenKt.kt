/*
 * Renders the instruction screen for scanning one barcode format. It shows a top bar titled from
 * the format with a back button, then a centered illustration with helper text below it.
 * ScannerHelperScreen chooses the text and image for the given ScanFormat and hands them to
 * ScannerHelperBody. ScannerHelperBody lays them out inside the scaffold's content padding.
 */
package com.zentarix.client.ui.wizard.barcode

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import ui.barcode.barcodePainterResource
import ui.barcode.barcodeStringResource

@Composable
private fun ScannerHelperBody(
  painter: Painter,
  text: String,
  modifier: Modifier = Modifier,
) {
  // The caller's modifier comes first, then stateBody(), then the 24dp padding, so the padding
  // applies inside whatever the earlier modifiers set up.
  Column(
      modifier = modifier.stateBody()
          .padding(all = 24.dp),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // A null contentDescription makes accessibility services skip the image, so the text below
    // carries the instructions. Fit keeps the image's aspect ratio, and its height is at least
    // 200dp.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .sizeIn(minHeight = 200.dp),
        contentScale = ContentScale.Fit,
    )
    Spacer(modifier = Modifier.height(32.dp))
    Text(
        text = text,
        color = AppTheme.colors.bodyGray,
    )
  }
}

/**
 * '[ScannerHelperScreen]' screen composable that contains user instructions
 * on how to scan barcode with specific format ([ScanFormat])
 */
@Composable
fun ScannerHelperScreen(
  scanFormat: ScanFormat,
) {
  Scaffold(
      topBar = {
        ZentarixTopAppBar(
            title = {
              AppBarTitleText(
                  barcodeStringResource(R.string.scan_format_message_template, scanFormat),
              )
            },
            navigationIcon = ScannerHelperScreenSingletons.backButton,
        )
      },
  ) { contentPadding ->
    val text: String = when (scanFormat) {
      // DeviceModel uses a plain string, while the SerialNumber label is resolved through
      // barcodeStringResource with the format.
      ScanFormat.DeviceModel -> stringResource(R.string.device_model_helper_label)
      ScanFormat.SerialNumber -> barcodeStringResource(R.string.serial_number_helper_label, scanFormat)
    }
    // The illustration is resolved by barcodePainterResource from an array resource together with
    // the current format.
    val painter: Painter = barcodePainterResource(R.array.scanner_helper_illustration, scanFormat)
    // The Scaffold's contentPadding is applied here so that the body stays clear of the top bar.
    ScannerHelperBody(
        painter = painter,
        text = text,
        modifier = Modifier.padding(paddingValues = contentPadding),
    )
  }
}
