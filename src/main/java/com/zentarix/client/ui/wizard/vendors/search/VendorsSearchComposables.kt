package com.zentarix.client.ui.wizard.vendors.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R

/**
 * Held as one shared lambda, so every caller passes the same instance.
 */
internal object VendorsSearchComposables {

    // Content of the text button in the vendors search body
    val textButtonContent: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.camera_wizard_vendor_search_screen_title),
        )
    }
}
