/*
 * Renders the choose-network dialogs' second-button string resource as a plain Text with default
 * color and style, for use as button content.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds

internal object DialogCancelButtonText {
  @Composable
  operator fun invoke() {
    Text(text = stringResource(ResourceIds.chooseNetworkDialogsSecondButtonText))
  }
}
