/*
 * Draws the standard exposed-dropdown trailing arrow. Reading the expanded value here makes the
 * icon recompose when the menu opens or closes.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ProtectionTypeMenuIconContent(expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}
