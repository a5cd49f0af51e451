/*
 * Shows one protection-type label as plain text in a dropdown item's row.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProtectionTypeItemText(text: String) {
    Text(text)
}
