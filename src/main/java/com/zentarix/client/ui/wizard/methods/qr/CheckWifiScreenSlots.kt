package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

/** Composable lambdas shared by the check Wi-Fi screen. */
internal object CheckWifiScreenSlots {
    /**
     * Kept in an object, so each slot is built once and the same instance is reused on every
     * recomposition.
     */
    val titleSlot: @Composable () -> Unit = {
        // The title is read from ResourceIds.checkWifiTitle.
        AppBarTitleText(stringResource(ResourceIds.checkWifiTitle))
    }

    val backButtonSlot: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    val topBarSlot: @Composable () -> Unit = {
        // titleSlot supplies the title text and backButtonSlot the back button.
        ZentarixTopAppBar(title = titleSlot, navigationIcon = backButtonSlot)
    }
}
