/*
 * Renders the choose-network body string as one Text in the theme's primary color and body1 style;
 * invoke lets the object be called like a function.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.theme.AppTheme

internal object ChooseNetworkBodyText {
  @Composable
  operator fun invoke() {
    Text(
      text = stringResource(ResourceIds.chooseNetworkBodyText),
      color = AppTheme.colors.primary,
      style = AppTheme.typography.body1
    )
  }
}
