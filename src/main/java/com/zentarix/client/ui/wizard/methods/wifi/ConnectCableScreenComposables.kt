package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

/**
 * Shared composable lambdas of the connect cable screen: top bar, texts and button label.
 */
internal object ConnectCableScreenComposables {
  	val title: @Composable () -> Unit = {
      AppBarTitleText(stringResource(R.string.connect_cable_title))
  }

  	val backButton: @Composable () -> Unit = {
      AppBarBackIconButton()
  }

  	/**
  	 * Same top bar layout as the check Wi-Fi screen, but titled from this screen's own title.
  	 */
  	val topBar: @Composable () -> Unit = {
      ZentarixTopAppBar(title,
          navigationIcon = backButton)
  }

  	val firstText: @Composable () -> Unit = {
      Text(stringResource(R.string.connect_cable_text1))
  }

  	val secondText: @Composable () -> Unit = {
      Text(stringResource(R.string.connect_cable_text2))
  }

  	/**
  	 * Has a RowScope receiver so it fits row-scoped content slots, such as a Material button's,
  	 * and cannot stand in for the plain lambdas above.
  	 */
  	val buttonLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.connect_cable_button))
  }
}
