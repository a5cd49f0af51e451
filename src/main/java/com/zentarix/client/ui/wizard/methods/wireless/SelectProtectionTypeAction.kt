/*
 * Click action for one dropdown item that reports the protection type at its index and then
 * collapses the menu.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.runtime.MutableState
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType

internal class SelectProtectionTypeAction(
    private val onSelected: (ProtectionType) -> Unit,
    private val types: Array<ProtectionType>,
    private val index: Int,
    private val expanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        onSelected.invoke(types[index])
        // This runs only after onSelected returns normally.
        expanded.value = false
    }
}
