/*
 * Lays out a dialog body as a column: a title, the caller's content, and a right-aligned row
 * holding confirm and cancel buttons whose actions are the caller's callbacks.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text
import androidx.compose.ui.res.stringResource
import com.zentarix.client.Strings
import com.zentarix.client.common.ui.components.ZentarixButtonSize
import com.zentarix.client.common.ui.components.ZentarixTextButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.title

@Composable
fun DialogContentLayout(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    cancelEnabled: Boolean,
) {
    Column {
        // paddingFromBaseline puts 40.dp above the title's first baseline and 12.dp below its
        // last, so spacing follows the text, not its box.
        Text(
            text = title,
            modifier = Modifier.paddingFromBaseline(top = 40.dp, bottom = 12.dp).padding(horizontal = 24.dp),
            style = AppTheme.typography.title
        )

        // Content runs in this inner ColumnScope with the title's 24.dp side inset, so both line
        // up.
        Column(modifier = Modifier.padding(horizontal = 24.dp), content = content)

        // spacedBy with Alignment.End packs the buttons at the end edge, 8.dp apart.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
        ) {
            // Declared first, so confirm sits left of cancel in left-to-right layouts.
            ZentarixTextButton(
                onClick = onConfirm,
                size = ZentarixButtonSize.Small,
            ) { Text(stringResource(Strings.primaryButton)) }

            // cancelEnabled governs only this button; confirm gets no enabled argument here.
            ZentarixTextButton(
                onClick = onCancel,
                size = ZentarixButtonSize.Small,
                enabled = cancelEnabled,
            ) { Text(stringResource(Strings.secondaryButton)) }
        }
    }
}
