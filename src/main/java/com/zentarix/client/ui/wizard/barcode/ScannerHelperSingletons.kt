/*
 * Provides one shared composable lambda that draws the app bar back button.
 */
package com.zentarix.client.ui.wizard.barcode

import androidx.compose.runtime.Composable
import com.zentarix.client.common.ui.components.AppBarBackIconButton

internal object ScannerHelperScreenSingletons {
    val backButton: @Composable () -> Unit = {
        AppBarBackIconButton()
    }
}
