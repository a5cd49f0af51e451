package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zentarix.client.ui.wizard.methods.wireless.data.ProtectionType

/**
 * Builds one dropdown item per label. labels and types are matched by position, so types needs at
 * least as many entries as labels. An empty labels array gives an empty menu.
 */
internal class ProtectionTypeMenuItems(
    private val labels: Array<String>,
    private val onSelected: (ProtectionType) -> Unit,
    private val types: Array<ProtectionType>,
    private val expanded: MutableState<Boolean>
) : (ColumnScope, Composer, Int) -> Unit {

    override operator fun invoke(content: ColumnScope, composer: Composer, i: Int) {
        if ((i and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1298666993,
                i,
                -1,
                "com.zentarix.client.ui.wizard.methods.wireless.ProtectionTypeExposedDropdownMenu.<anonymous>.<anonymous> (ChooseNetworkDialogs.kt:387)"
            )
        }
        // Each item gets its own action holding its index, so a tap reports that position's type
        // and then closes the menu.
        labels.forEachIndexed { index, label ->
            DropdownMenuItem(
                SelectProtectionTypeAction(onSelected, types, index, expanded),
                null,
                false,
                null,
                null,
                composableLambda(
                    composer,
                    1489854988,
                    true,
                    ProtectionTypeItemText(label)
                ) as Function3<RowScope, Composer, Int, Unit>,
                composer,
                196608,
                30
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
