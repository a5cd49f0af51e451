package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText

/** Composable lambdas shared by the choose network screen. */
internal object ChooseNetworkScreenSlots {
    /**
     * Kept in an object, so each slot is built once and reused across recompositions.
     */
    val titleSlot: @Composable () -> Unit = {
        // The title is read from ResourceIds.chooseNetworkTitle.
        AppBarTitleText(stringResource(ResourceIds.chooseNetworkTitle))
    }

    val backButtonSlot: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * addIconSlot and refreshIconSlot both draw an Icon and differ only in the image passed.
     */
    val addIconSlot: @Composable () -> Unit = {
        // The content description is null, so the icon is treated as decorative and gives
        // accessibility services nothing to announce.
        Icon(Icons.Filled.Add, null)
    }

    val refreshIconSlot: @Composable () -> Unit = {
        Icon(Icons.Filled.Refresh, null)
    }
}
