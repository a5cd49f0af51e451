/*
 * Supplies composable slot contents for the camera-connecting step: a title and a back icon button
 * that the top bar places in its title and navigation icon slots, plus one RowScope label for
 * button content.
 */
package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

object CameraConnectingComposables {
    val titleLambda: @Composable () -> Unit = {
        AppBarTitleText(
            text = stringResource(R.string.cv_connecting)
        )
    }
    val backButtonLambda: @Composable () -> Unit = {
        AppBarBackIconButton()
    }
    val topBarLambda: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = titleLambda,
            navigationIcon = backButtonLambda,
        )
    }

    /**
     * The RowScope receiver lets this be passed directly as Material button content; it renders
     * only the label text.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cv_connecting_secondary_action))
    }
}
