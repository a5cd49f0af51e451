/*
 * Holds the composables for the wired-camera connecting screen's top bar and text button as
 * lambdas stored in vals, so every caller passes the same instances to slot parameters.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

internal object WiredCameraConnectingComposables {
    /**
     * Title slot content, reused by topBar below.
     */
    val header =
        @Composable {
            AppBarTitleText(stringResource(ResourceIds.wiredCameraConnectingTitle))
        }

    val backButton =
        @Composable {
            AppBarBackIconButton()
        }

    /**
     * Builds the top app bar, with header as the title and backButton as the navigation icon.
     */
    val topBar =
        @Composable {
            ZentarixTopAppBar(
                title = header,
                navigationIcon = backButton,
            )
        }

    /**
     * The RowScope receiver lets this lambda go straight into a button content slot; it shows only
     * the localized label.
     */
    val textButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(ResourceIds.wiredCameraConnectingTextButtonLabel))
    }
}
