/*
 * Holds prebuilt composable lambdas for the cameras empty state: button label text from resources,
 * the empty-state body given a no-op lambda, and the features block.
 */
package com.zentarix.client.ui.cameras

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R

object CamerasEmptyStateComposables {

    val zentarixButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cameras_empty_state_button))
    }

    val emptyStateBodyContent: @Composable () -> Unit = {
        CamerasEmptyStateBody({})
    }

    val featuresBlockContent: @Composable () -> Unit = {
        FeaturesBlock(features)
    }
}
