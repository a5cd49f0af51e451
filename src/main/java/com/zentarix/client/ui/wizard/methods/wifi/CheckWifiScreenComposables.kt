package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

/**
 * Shared composable lambdas of the check Wi-Fi screen's top bar.
 */
internal object CheckWifiScreenComposables {
  	val title: @Composable () -> Unit = {
      AppBarTitleText(stringResource(R.string.check_wifi_title))
  }

  	val backButton: @Composable () -> Unit = {
      AppBarBackIconButton()
  }

  	/**
  	 * Top bar built from title and backButton; all three are
  	 * created once and reused on every recomposition.
  	 */
  	val topBar: @Composable () -> Unit = {
      ZentarixTopAppBar(title,
          navigationIcon = backButton)
  }
}
