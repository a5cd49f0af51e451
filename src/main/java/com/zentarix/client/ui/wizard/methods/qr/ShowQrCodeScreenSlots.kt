package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

/** Composable lambdas shared by the show QR code screen. */
internal object ShowQrCodeScreenSlots {
    /**
     * Kept in an object, so each slot is built once and reused across recompositions.
     */
    val titleSlot: @Composable () -> Unit = {
        // The title is read from ResourceIds.showQrCodeTitle.
        AppBarTitleText(stringResource(ResourceIds.showQrCodeTitle))
    }

    val backButtonSlot: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    val topBarSlot: @Composable () -> Unit = {
        // titleSlot fills the title position and backButtonSlot the back button, the same layout
        // the check Wi-Fi preview uses.
        ZentarixTopAppBar(title = titleSlot, navigationIcon = backButtonSlot)
    }

    /**
     * Unlike the other slots, this one runs with a RowScope receiver. It fits only where row
     * content is expected.
     */
    val buttonSlot: @Composable RowScope.() -> Unit = {
        // Only the text is given, so Text falls back to its own defaults for style, colour and layout.
        Text(stringResource(ResourceIds.showQrCodeButtonText))
    }
}
