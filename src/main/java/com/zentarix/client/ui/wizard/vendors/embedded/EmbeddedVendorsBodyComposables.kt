/*
 * Keeps three fixed composable lambdas that show localized text: the supported-vendors list header
 * and the labels for a retry button and a cancel outlined button.
 */
package com.zentarix.client.ui.wizard.vendors.embedded

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zentarix.client.ResourceIds

import ui.wizard.components.WizardListHeader

internal object EmbeddedVendorsBodyComposables {

    /**
     * Its receiver is LazyGridItemScope, so it can only be called as the content of a lazy grid
     * item.
     */
    val headerLambda: @Composable LazyGridItemScope.() -> Unit = {
        WizardListHeader(stringResource(ResourceIds.tv_support_vendors))
    }

    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.bt_retry))
    }

    val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.tv_cancel))
    }
}
