package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector which requests focus each time a `true` "window focused" value is emitted.
 */
internal class FocusClearCollector(private val focusRequester: FocusRequester) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Losing focus emits false and is ignored; only regaining window focus requests focus.
        if (value) {
            focusRequester.requestFocus()
        }
    }
}
