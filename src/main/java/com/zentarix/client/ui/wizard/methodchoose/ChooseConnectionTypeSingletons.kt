package com.zentarix.client.ui.wizard.methodchoose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

/**
 * Composable lambdas held as object properties, so every composition that uses them gets the same
 * instances rather than new ones.
 */
internal object ChooseConnectionTypeSingletons {
    // Title of the top app bar
    val title: @Composable () -> Unit = {
        AppBarTitleText(stringResource(R.string.content_desc_connection_illustration))
    }

    // Navigation icon of the top app bar
    val backButton: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Top app bar made from title and from backButton as the navigation icon.
     */
    val topBar: @Composable () -> Unit = {
        ZentarixTopAppBar(title, navigationIcon = backButton)
    }

    // Content of the outlined button
    val outlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wizard_use_other_phone))
    }

    // Content of the primary button
    val primaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wizard_get_connected))
    }
}
