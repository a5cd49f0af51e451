/*
 * Holds fixed composable lambdas that build a top app bar with a localized title and a back
 * button, with the bar lambda nesting the other two.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Shared composable lambdas for the video configuration screen's top app bar.
object VideoConfigurationSingletons {

    /**
     * Fills the title slot, and the string is resolved during composition so it follows the
     * current locale.
     */
    val iconLambda: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.video_configuration_title))
    }

    /**
     * Fills the navigation icon slot with the back button.
     */
    val emptyLambda: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Passes the two object vals by reference, so the slot lambdas are the same instances on every
     * recomposition.
     */
    val contentLambda: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = iconLambda,
            navigationIcon = emptyLambda,
        )
    }
}
