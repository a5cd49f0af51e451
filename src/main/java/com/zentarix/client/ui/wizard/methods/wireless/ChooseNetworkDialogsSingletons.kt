package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ChooseNetworkDialogsSingletons {
  /**
   * The first four take no receiver; each shows one dialog text, first to fourth in order.
   */
  val networkBandNote: @Composable () -> Unit = {
    NetworkBandNote()
  }

  val networkNameNote: @Composable () -> Unit = {
    NetworkNameNote()
  }

  val networkPasswordNote: @Composable () -> Unit = {
    NetworkPasswordNote()
  }

  val phoneNearCameraNote: @Composable () -> Unit = {
    PhoneNearCameraNote()
  }

  // Button contents; the row scope is not used.
  val okButtonText: @Composable RowScope.() -> Unit = {
    DialogOkButtonText()
  }

  /**
   * Shows the second button's text.
   */
  val cancelButtonText: @Composable RowScope.() -> Unit = {
    DialogCancelButtonText()
  }
}
