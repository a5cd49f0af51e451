/*
 * Holds reusable Compose lambdas that make up the desktop connection screen: a top app bar,
 * several section text blocks and a button label. Each lambda reads a string resource when it is
 * composed, so the text follows the current locale. The top bar builds itself from the title and
 * back button lambdas in this object.
 */
package com.zentarix.client.ui.wizard.methods.desktop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar
import com.zentarix.client.utility.trimString

// Composable lambdas shared by the desktop connection screen.
internal object DesktopConnectionScreenComposables {

    /**
     * Used as the app bar title slot in topBarComposable.
     */
    val titleComposable: @Composable () -> Unit = {
        AppBarTitleText(
            stringResource(R.string.text_windows_and_machines)
        )
    }

    /**
     * Passed as the app bar's navigationIcon slot; it gives AppBarBackIconButton no arguments, so
     * it uses that component's defaults.
     */
    val backButtonComposable: @Composable () -> Unit = {
        AppBarBackIconButton()
    }

    /**
     * Reads titleComposable and backButtonComposable when the bar composes, so replacing either
     * one changes this bar too.
     */
    val topBarComposable: @Composable () -> Unit = {
        ZentarixTopAppBar(
            title = titleComposable,
            navigationIcon = backButtonComposable
        )
    }

    /**
     * The ColumnScope receiver means this can only be called from column content; the header and
     * subheader strings both pass through trimString before display.
     */
    val sectionHeaderComposable: (@Composable ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.home_network_create_network_overview_description).trimString()
        )
    }

    val sectionSubheaderComposable: (@Composable ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.home_network_create_network_description_subheader).trimString()
        )
    }

    /**
     * Unlike the header and subheader, the footer, note and hint strings are shown as stored,
     * without trimString.
     */
    val sectionFooterComposable: (@Composable ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.home_network_create_network_description_footer)
        )
    }

    val sectionNoteComposable: (@Composable ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.home_network_create_network_description_note)
        )
    }

    val sectionHintComposable: (@Composable ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.home_network_create_network_description_hint)
        )
    }

    /**
     * Needs a RowScope receiver, so it can only be called inside that scope.
     */
    val textButtonComposable: (@Composable RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.home_network_create_network_next)
        )
    }
}
