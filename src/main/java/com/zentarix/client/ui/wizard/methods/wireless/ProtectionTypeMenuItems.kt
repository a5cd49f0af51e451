/*
 * Emits one dropdown item per label and pairs each label with the protection type at the same
 * index.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType

@Composable
internal fun ColumnScope.ProtectionTypeMenuItems(
    labels: Array<String>,
    onSelected: (ProtectionType) -> Unit,
    types: Array<ProtectionType>,
    expanded: MutableState<Boolean>,
) {
    // Labels and types must line up by position. If types is shorter, clicking an extra item
    // throws an index-out-of-bounds error.
    labels.forEachIndexed { index, label ->
        DropdownMenuItem(onClick = SelectProtectionTypeAction(onSelected, types, index, expanded)) {
            ProtectionTypeItemText(label)
        }
    }
}
