package com.zentarix.client.ui.wizard.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zentarix.client.StringIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixButtonDefaults

// Composable lambda singletons used by the camera model summary screen.
object CameraModelSummarySingletons {
  /** The summary's app bar with its default modifier. */
  val topAppBar: @Composable () -> Unit = {
    CameraModelSummaryTopAppBar()
  }

  /** The first action's button content: its icon (own colours), a gap and its label. */
  val firstActionContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(ViewIds.summaryFirstActionIcon),
        contentDescription = null,
        modifier = Modifier.size(ZentarixButtonDefaults.iconSize),
        tint = Color.Unspecified,
    )
    Spacer(Modifier.width(ZentarixButtonDefaults.iconSpacing))
    Text(text = stringResource(StringIds.summaryFirstActionText))
  }

  /** The second action's button content, laid out as the first's. */
  val secondActionContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(ViewIds.summarySecondActionIcon),
        contentDescription = null,
        modifier = Modifier.size(ZentarixButtonDefaults.iconSize),
        tint = Color.Unspecified,
    )
    Spacer(Modifier.width(ZentarixButtonDefaults.iconSpacing))
    Text(text = stringResource(StringIds.summarySecondActionText))
  }

  val topAppBarCopy: @Composable () -> Unit = {
    CameraModelSummaryTopAppBar()
  }

  /** The third action's label alone. */
  val thirdActionLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(StringIds.summaryThirdActionText))
  }

  val title: @Composable () -> Unit = {
    AppBarTitleText(stringResource(StringIds.summaryTitle))
  }

  val backButton: @Composable () -> Unit = {
    AppBarBackIconButton()
  }
}
