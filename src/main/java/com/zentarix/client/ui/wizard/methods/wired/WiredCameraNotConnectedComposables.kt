package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

internal object WiredCameraNotConnectedComposables {

    /**
     * Title text for the not-connected step; topBarContent hands it to ZentarixTopAppBar.
     */
    val titleContent: @Composable () -> Unit = {
        AppBarTitleText(stringResource(ResourceIds.wiredCameraNotConnectedTitle))
    }

    /**
     * Renders only the top app bar, titled by titleContent.
     */
    val topBarContent: @Composable () -> Unit = {
        ZentarixTopAppBar(titleContent)
    }

    // Content of the ZentarixButton
    val primaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.wiredCameraNotConnectedPrimaryButton))
    }

    // Content of the ZentarixOutlinedButton
    val outlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.wiredCameraNotConnectedOutlinedButton))
    }
}
