/*
 * Holds one shared composable lambda that renders nothing when invoked.
 */
package com.zentarix.client.ui.wizard.barcode

import androidx.compose.runtime.Composable

internal object CameraStickerScannerSingletons {
    val emptyContent: @Composable () -> Unit = {
    }
}
