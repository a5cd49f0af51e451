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
  	val `lambda-1`: @Composable () -> Unit = {
      AppBarTitleText(stringResource(R.string.check_wifi_title))
  }

  	val `lambda-2`: @Composable () -> Unit = {
      AppBarBackIconButton()
  }

  	/**
  	 * Top bar built from lambda-1 as its title and lambda-2 as its back button; all three are
  	 * created once and reused on every recomposition.
  	 */
  	val `lambda-3`: @Composable () -> Unit = {
      ZentarixTopAppBar(`lambda-1`,
          navigationIcon = `lambda-2`)
  }
}
