/*
 * Each lambda is a property of a singleton object, so it is created once and the same instance is
 * returned on every read, across recompositions.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText

/**
 * Shared composable lambdas of the choose network screen: top bar title, back button and icons.
 */
internal object ChooseNetworkScreenComposables {
  	val title: @Composable () -> Unit = {
      AppBarTitleText(stringResource(R.string.choose_network_title))
  }

  	val backButton: @Composable () -> Unit = {
      AppBarBackIconButton()
  }

  	/**
  	 * A null content description marks the icon as decorative, so accessibility services announce
  	 * nothing for it.
  	 */
  	val addIcon: @Composable () -> Unit = {
      Icon(Icons.Filled.Add,
          null)
  }

  	/**
  	 * Also decorative, with a null content description.
  	 */
  	val refreshIcon: @Composable () -> Unit = {
      Icon(Icons.Filled.Refresh,
          null)
  }
}
