package com.zentarix.client.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.common.ui.theme.AppTheme

// Shared content blocks of the reset passcode screen.
internal object ResetPasscodeComposables {

    /**
     * Despite its name, this renders the screen title text. It is passed as the top bar's
     * title below.
     */
    val iconButtonContent: @Composable () -> Unit = {
        AppBarTitleText(text = stringResource(id = ResourceIds.reset_passcode))
    }

    /**
     * Despite its name, this renders the back navigation button. It is passed as
     * navigationIcon below.
     */
    val emptyComponentContent: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    val labelledComponentContent: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = iconButtonContent,
            navigationIcon = emptyComponentContent,
            colors = LoginScreensDefaults.TopAppBarColors,
        )
    }

    val textContent: @Composable () -> Unit = {
        Text(text = stringResource(id = ResourceIds.will_send_instruction_on_email))
    }

    /**
     * The RowScope receiver lets this lambda fill a button's row-shaped content slot.
     */
    val textButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = ResourceIds.add_username),
            style = AppTheme.typography.button,
        )
    }

    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = ResourceIds.send))
    }
}
