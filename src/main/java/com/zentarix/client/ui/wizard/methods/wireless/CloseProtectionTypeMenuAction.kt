/*
 * Callable action that collapses the protection-type dropdown by setting the shared expanded state
 * to false.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.runtime.MutableState

internal class CloseProtectionTypeMenuAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        expanded.value = false
    }
}
