package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Row content of one dropdown item. It shows the label with default text styling.
 */
internal class ProtectionTypeItemText(
    private val text: String
) : (RowScope, Composer, Int) -> Unit {

    override fun invoke(content: RowScope, composer: Composer, i: Int) {
        // The label is fixed per instance, so skipping when no input changed leaves the same
        // output.
        if ((i and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1489854988,
                i,
                -1,
                "com.zentarix.client.ui.wizard.methods.wireless.ProtectionTypeExposedDropdownMenu.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChooseNetworkDialogs.kt:394)"
            )
        }
        Text(
            text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
            false, 0, null, null, composer, 0, 0, 65534
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
