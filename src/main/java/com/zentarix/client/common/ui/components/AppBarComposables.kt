/*
 * Holds one shared composable lambda with a RowScope receiver that composes no UI of its own, so
 * it can fill a row-scoped content slot with nothing. When run, it either skips its group or,
 * while tracing is active, records a start and end trace event under its key.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object AppBarComposables {
    internal val lambda1: RowScope.(Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1413610955,
            tracked = false,
            block = { _: RowScope, composer: Composer, changed: Int ->
                if ((changed and 0x51) != 16 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1413610955,
                            changed,
                            -1,
                            "com.zentarix.client.common.ui.components.ComposableSingletons\$AppBarKt.lambda-1.<anonymous> (AppBar.kt:41)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as RowScope.(Composer, Int) -> Unit
}
