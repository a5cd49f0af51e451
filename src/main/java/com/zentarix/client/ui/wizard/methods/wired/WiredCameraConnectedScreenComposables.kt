package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Shared composable lambdas of the wired camera connected screen.
internal object WiredCameraConnectedScreenComposables {
  /**
   * Title text for the top bar. topAppBar passes this same lambda to ZentarixTopAppBar, so changing the
   * string here changes the bar's title.
   */
  internal val appBarTitle: @Composable () -> Unit = {
    AppBarTitleText(stringResource(ResourceIds.wiredCameraConnectedAppBarTitle))
  }

  // Top bar that shows the title above.
  internal val topAppBar: @Composable () -> Unit = {
    ZentarixTopAppBar(appBarTitle)
  }

  // Label shown inside the filled button.
  internal val buttonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(ResourceIds.wiredCameraConnectedButton),
    )
  }

  // Label shown inside the outlined button.
  internal val outlinedButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(ResourceIds.wiredCameraConnectedOutlinedButton),
    )
  }
}
