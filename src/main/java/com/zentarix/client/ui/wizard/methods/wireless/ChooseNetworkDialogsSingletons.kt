package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ChooseNetworkDialogsSingletons {
  /**
   * Lambdas 1 to 4 take no receiver; each shows one dialog text, first to fourth in order.
   */
  val `lambda-1`: @Composable () -> Unit = {
    ChooseNetworkDialogsLambda1()
  }

  val `lambda-2`: @Composable () -> Unit = {
    ChooseNetworkDialogsLambda2()
  }

  val `lambda-3`: @Composable () -> Unit = {
    ChooseNetworkDialogsLambda3()
  }

  val `lambda-4`: @Composable () -> Unit = {
    ChooseNetworkDialogsLambda4()
  }

  // Button contents; the row scope is not used.
  val `lambda-5`: @Composable RowScope.() -> Unit = {
    ChooseNetworkDialogsLambda5()
  }

  /**
   * Shows the second button's text.
   */
  val `lambda-6`: @Composable RowScope.() -> Unit = {
    ChooseNetworkDialogsLambda6()
  }
}
