/*
 * Wraps ProtectionTypeExposedDropdownMenu at full width, passing the selected type and change
 * callback straight through, with no state of its own.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType

@Composable
fun ProtectionTypeSelector(type: ProtectionType, onTypeChange: (ProtectionType) -> Unit) {
    ProtectionTypeExposedDropdownMenu(type, onTypeChange, Modifier.fillMaxWidth())
}
