/*
 * Holds composable lambdas for the 2FA sign-in screen as single shared values in one object.
 * buttonLambda builds the top app bar: iconLambda's title text fills the title slot, and
 * spacerLambda's back button fills the actions slot.
 */
package com.zentarix.client.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

internal object TwoFaScreenSingletons {
    val iconLambda: @Composable () -> Unit = {
        AppBarTitleText(
            text = stringResource(ResourceIds.id_tv_2fa_title)
        )
    }

    val spacerLambda: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    val buttonLambda: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = iconLambda,
            actions = { spacerLambda() }
        )
    }

    /**
     * The RowScope receiver lets this lambda be passed wherever a row-scoped content slot is
     * expected.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.id_continue)
        )
    }
}
