/*
 * Renders the third choose-network dialog text resource as a plain Text with default color and
 * style.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds

internal object NetworkPasswordNote {
  @Composable
  operator fun invoke() {
    Text(text = stringResource(ResourceIds.chooseNetworkDialogsThirdText))
  }
}
