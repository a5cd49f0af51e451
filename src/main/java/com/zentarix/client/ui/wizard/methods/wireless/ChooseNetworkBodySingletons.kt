/*
 * Holds one shared composable lambda that renders the choose-network body text.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.runtime.Composable

object ChooseNetworkBodySingletons {
  val bodyText: @Composable () -> Unit = {
    ChooseNetworkBodyText()
  }
}
