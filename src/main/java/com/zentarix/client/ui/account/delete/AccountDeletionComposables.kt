/*
 * Holds composable lambdas for the account deletion screen: a title text from the delete_account
 * string, a top app bar built around that title, and a button label reading the retry string.
 */
package com.zentarix.client.ui.account.delete

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

object AccountDeletionComposables {

    val iconLambda =
        @Composable {
            AppBarTitleText(stringResource(id = R.string.delete_account))
        }

    val contentLambda =
        @Composable {
            ZentarixTopAppBar(iconLambda)
        }

    /**
     * Typed with a RowScope receiver so it can be passed where a row-scoped slot lambda is
     * expected.
     */
    val buttonLambda: @Composable RowScope.() -> Unit =
        @Composable { Text(stringResource(id = R.string.retry)) }

}
