/*
 * Stacks an optional label above the field content in a column. A given label sits in a box with
 * 12 dp of vertical padding. Without a label, the content is the column's only child.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.label

@Composable
fun FormFieldBox(
    modifier: Modifier = Modifier,
    label: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Column(modifier) {
        label?.let { labelContent ->
            Box(
                modifier = Modifier
                    .padding(vertical = 12.dp),
            ) {
                // Only the label gets the theme's label text style, and content keeps the
                // surrounding style.
                ProvideTextStyle(
                    value = AppTheme.typography.label,
                ) {
                    labelContent()
                }
            }
        }
        content()
    }
}
