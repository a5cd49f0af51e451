/*
 * Supplies composable slot contents for the camera-not-connected step: a title, a top bar with no
 * navigation icon, and two RowScope button labels. Each string is looked up with stringResource
 * when its lambda runs during composition.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

object CameraNotConnectedComposables {
    val titleLambda: @Composable () -> Unit = {
        AppBarTitleText(text = stringResource(R.string.cv_gateway_not_connected))
    }

    val topBarLambda: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = titleLambda,
        )
    }

    /**
     * The object holds one instance of each lambda, so every caller reuses that same instance.
     */
    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cv_retry))
    }

    val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cv_add_other_camera))
    }
}
