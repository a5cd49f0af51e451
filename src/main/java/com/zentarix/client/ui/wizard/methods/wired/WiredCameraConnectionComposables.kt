/*
 * Supplies the back icon and the button label for the wired-camera connection screen as single
 * lambdas held by this object.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton

internal object WiredCameraConnectionComposables {
    val backButton =
        @Composable {
            AppBarBackIconButton()
        }

    /**
     * The RowScope receiver lets this be passed as button content.
     */
    val buttonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(ResourceIds.wiredCameraConnectionButtonLabel))
    }
}
