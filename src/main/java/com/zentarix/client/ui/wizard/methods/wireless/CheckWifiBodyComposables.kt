/*
 * Exposes the shared row-scoped check-Wi-Fi button label content as a reusable composable lambda.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object CheckWifiBodyComposables {

    val checkWifiButton: @Composable RowScope.() -> Unit = CheckWifiButtonLambda.content
}
