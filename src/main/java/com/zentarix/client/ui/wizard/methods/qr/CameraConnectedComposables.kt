/*
 * Supplies fixed composable slot contents for the camera-connected step: a title, a top bar that
 * wraps it, and two labels typed as RowScope content, the receiver that Material buttons give
 * their content.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

object CameraConnectedComposables {
    val titleLambda: @Composable () -> Unit = {
        AppBarTitleText(
            text = stringResource(R.string.cv_camera_connected)
        )
    }

    /**
     * titleLambda is read only when this lambda runs, so declaration order inside the object does
     * not matter.
     */
    val topBarLambda: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = titleLambda,
        )
    }

    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cv_next))
    }

    val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cv_wifi_later))
    }
}
