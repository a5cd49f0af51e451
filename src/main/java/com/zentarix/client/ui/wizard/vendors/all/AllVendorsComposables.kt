/*
 * Defines two shared composable lambdas: a padded header for a lazy list item and the text for a
 * button row. Both read their text from string resources.
 */
package com.zentarix.client.ui.wizard.vendors.all

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.ResourceIds
import ui.wizard.components.WizardListHeader

object AllVendorsComposables {
    val headerTextLambda: @Composable LazyItemScope.() -> Unit = {
        val text = stringResource(ResourceIds.allVendorsHeader)
        WizardListHeader(
            text = text,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 4.dp),
        )
    }

    /**
     * Supplies only the button's content; the button itself and its click handling come from the
     * code that uses this lambda.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.allVendorsButtonText)
        )
    }
}
