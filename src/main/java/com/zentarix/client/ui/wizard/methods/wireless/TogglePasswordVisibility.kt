/*
 * Action that inverts a shared boolean visibility state on each call.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibility(
    private val visible: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        visible.value = !visible.value
    }
}
