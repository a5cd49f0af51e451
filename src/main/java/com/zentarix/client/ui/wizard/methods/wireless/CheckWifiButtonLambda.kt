/*
 * Holds one row-scoped composable lambda, created once and shared by every caller, that shows the
 * localized check-Wi-Fi button label as text.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R

internal object CheckWifiButtonLambda {
    val content: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.check_wifi_button_text))
    }
}
