/*
 * Holds the wired-method screen's composable slot lambdas as properties of a single object, so
 * each lambda is created once and the same instance is handed out on every access. Each lambda
 * renders one string resource, and topBar builds on topBarTitle. The RowScope-receiver lambdas fit
 * content slots that lay their children out in a row.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

object WifiReconnectionSupportedScreenSingletons {

  /**
   * The suppression only silences the lint hint that this property could be private.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  val topBarTitle: @Composable () -> Unit = {
    AppBarTitleText(
      text = stringResource(R.string.wired_recording_options_method_caption)
    )
  }

  /**
   * Reuses topBarTitle as the title slot, so the bar text follows that lambda's string resource.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  val topBar: @Composable () -> Unit = {
    ZentarixTopAppBar(
      title = topBarTitle,
    )
  }

  @Suppress("MemberVisibilityCanBePrivate")
  val primaryText: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.wired_recording_options_method_button_1),
    )
  }

  @Suppress("MemberVisibilityCanBePrivate")
  val secondaryText: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.wired_recording_options_method_button_2),
    )
  }

  /**
   * The RowScope receiver lets this lambda be passed straight to row-based content slots such as
   * button contents.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  val buttonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.wifi_reconnection_supported_button)
    )
  }

  @Suppress("MemberVisibilityCanBePrivate")
  val outlinedButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.wifi_reconnection_supported_outlined_button)
    )
  }
}
