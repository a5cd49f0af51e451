package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Trailing icon of the protection type dropdown. Its arrow follows the shared expanded flag.
 */
internal class ProtectionTypeMenuIconContent(
    private val expanded: MutableState<Boolean>
) : (Composer, Int) -> Unit {

    override operator fun invoke(composer: Composer, i: Int) {
        // Skips redrawing when the composer allows it and no input changed.
        if ((i and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1507230947,
                i,
                -1,
                "com.zentarix.client.ui.wizard.methods.wireless.ProtectionTypeExposedDropdownMenu.<anonymous>.<anonymous> (ChooseNetworkDialogs.kt:375)"
            )
        }
        // Reading expanded during composition means a change to the flag recomposes the icon.
        ExposedDropdownMenuDefaults.TrailingIcon(
            isExpanded(expanded),
            null,
            composer,
            ExposedDropdownMenuDefaults.`$stable` shl 6,
            2
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
