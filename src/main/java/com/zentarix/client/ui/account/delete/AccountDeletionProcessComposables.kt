/*
 * Collects the composable pieces for the account deletion process screen. There is an animated
 * title that shows whatever text the current AccountDeletionState carries, plus fixed
 * string-resource labels for a title row and three buttons. Each is a val on an object, so one
 * lambda instance serves every use.
 */
package com.zentarix.client.ui.account.delete

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.zentarix.client.R
import com.zentarix.client.common.ui.theme.AppTheme

internal object AccountDeletionProcessComposables {
    /**
     * Picks the title text from uiState through its title, centred in the large heading style; runs
     * with an AnimatedContentScope receiver.
     */
    val animatedContent: @Composable AnimatedContentScope.(AccountDeletionState) -> Unit = { uiState ->
        Text(
            text = uiState.title,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h5,
        )
    }

    /**
     * Unlike animatedContent, this text is fixed and does not follow the state.
     */
    val titleContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.delete_account_internal_phase2_title))
    }

    /**
     * The label comes from a resource, so its wording follows the device locale.
     */
    val outlinedButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.button_delete_account_start_again))
    }

    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.button_close))
    }

    /**
     * A third button label beside the start-again and close ones.
     */
    val secondaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.temporary_delete))
    }
}
