/*
 * Supplies fixed composable lambdas for the account deletion info screen. bodyContent builds the
 * top app bar from the two slot lambdas above it, and the last two give button labels from string
 * resources. As vals of an object, each lambda is created once and reused by every caller.
 */
package com.zentarix.client.ui.account.delete

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

internal object AccountDeletionInfoComposables {
    val iconContent: @Composable () -> Unit = {
        AppBarTitleText(text = stringResource(R.string.top_app_bar_title_delete_account))
    }

    val spacerContent: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    val bodyContent: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = iconContent,
            navigationIcon = spacerContent,
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material buttons, so these labels can be
     * passed straight in.
     */
    val outlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.button_cancel))
    }

    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.button_delete))
    }
}
