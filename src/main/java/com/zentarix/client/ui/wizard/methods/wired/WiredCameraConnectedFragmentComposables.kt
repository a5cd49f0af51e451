/*
 * Keeps three composable lambdas as single stored values in an object, so every caller gets the
 * same instance; each one reads a string resource when composed and shows it in a Text.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.body
import com.zentarix.client.common.ui.theme.title

// Shared composable lambdas of the wired camera connected fragment.
internal object WiredCameraConnectedFragmentComposables {
  // Label shown inside the text button.
  internal val textButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(ResourceIds.wiredCameraConnectedTextButton),
    )
  }

  /**
   * Title string, rendered with AppTheme's title typography.
   */
  internal val titleText: @Composable () -> Unit = {
    Text(
      text = stringResource(ResourceIds.wiredCameraConnectedTitle),
      style = AppTheme.typography.title,
    )
  }

  /**
   * Body string, rendered with AppTheme's body typography in the same way as titleText.
   */
  internal val bodyText: @Composable () -> Unit = {
    Text(
      text = stringResource(ResourceIds.wiredCameraConnectedBody),
      style = AppTheme.typography.body,
    )
  }
}
