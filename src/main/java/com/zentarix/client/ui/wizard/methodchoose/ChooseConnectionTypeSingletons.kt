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
    val lambda1: @Composable () -> Unit = {
        AppBarTitleText(stringResource(R.string.content_desc_connection_illustration))
    }

    // Navigation icon of the top app bar
    val lambda2: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Top app bar made from lambda1 as the title and lambda2 as the navigation icon.
     */
    val lambda3: @Composable () -> Unit = {
        ZentarixTopAppBar(lambda1, navigationIcon = lambda2)
    }

    // Content of the primary button
    val lambda4: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wizard_use_other_phone))
    }

    // Content of the outlined button
    val lambda5: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wizard_get_connected))
    }
}
