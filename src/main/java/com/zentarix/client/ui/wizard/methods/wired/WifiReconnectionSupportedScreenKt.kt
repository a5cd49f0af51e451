/*
 * Renders the wizard screen that offers to set up Wi-Fi on a camera. A scaffold titled with the
 * add-camera string wraps a message body with two full-width buttons, and those buttons hand
 * control back to the caller through onConnectClick and onSkipClick. The screen keeps no state of
 * its own and leaves navigation to the callbacks.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixOutlinedButton
import ui.wizard.components.SimpleMessageBody

@Composable
public fun WifiReconnectionSupportedScreen(
  onConnectClick: () -> Unit,
  onSkipClick: () -> Unit,
) {
  // The Scaffold's content padding becomes the body's modifier, so the body is laid out below the
  // top app bar instead of under it.
  Scaffold(
    topBar = {
      TopAppBar(
        title = {
          Text(
            text = stringResource(R.string.wizard_add_camera),
          )
        },
      )
    },
  ) { paddings ->
    WifiConnectionSupportedBody(
      modifier = Modifier.padding(paddings),
      onConnectClick = onConnectClick,
      onSkipClick = onSkipClick,
    )
  }
}

/**
 * The modifier defaults to a plain Modifier, so the body can also be placed without Scaffold
 * padding.
 */
@Composable
private fun WifiConnectionSupportedBody(
  onConnectClick: () -> Unit,
  onSkipClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // SimpleMessageBody lays out the title, message and buttons slots. The message slot shows the
  // wired read-not-supported string.
  SimpleMessageBody(
    title = {
      Text(
        text = stringResource(R.string.wizard_wifi_reconnection_supported_title),
      )
    },
    message = {
      Text(
        text = stringResource(R.string.wizard_wired_read_not_support),
      )
    },
    buttons = {
      ZentarixButton(
        onClick = onConnectClick,
        modifier = Modifier.fillMaxWidth(),
      ) {
        // This is the primary action, and it reports the connect choice through onConnectClick.
        Text(
          text = stringResource(R.string.settings_wifi_connection_button),
        )
      }

      Spacer(modifier = Modifier.height(8.dp))

      ZentarixOutlinedButton(
        onClick = onSkipClick,
        modifier = Modifier.fillMaxWidth(),
      ) {
        // The outlined button is the secondary choice and reuses the skip label from the settings
        // strings.
        Text(
          text = stringResource(R.string.settings_zentarix_config_settings_param_config_skip),
        )
      }
    },
    modifier = modifier,
  )
}
