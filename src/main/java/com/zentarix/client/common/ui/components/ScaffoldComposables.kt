/*
 * Holds four shared composable lambdas that take only the composer and its change flags and
 * compose no UI, so each can fill an optional content slot with nothing. All four follow the same
 * pattern. Each skips its group when the composer allows it, and otherwise brackets an empty body
 * with trace events while tracing is on. They differ only in group key and trace label, so each
 * keeps its own identity in the composition and in traces.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object ScaffoldComposables {
    internal val lambda1: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -280406145,
        tracked = false,
        block = { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    // The key passed here matches the composableLambdaInstance key above, so this
                    // trace event can be matched to its group.
                    traceEventStart(
                        -280406145,
                        changed,
                        -1,
                        "com.zentarix.client.common.ui.components.ComposableSingletons\$ScaffoldKt.lambda-1.<anonymous> (Scaffold.kt:22)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping jumps past the whole group, so no trace events are recorded on a
                // skipped pass.
                composer.skipToGroupEnd()
            }
        }
    ) as (Composer, Int) -> Unit

    /**
     * This follows the same pattern as lambda1, but its distinct key keeps it a separate group
     * from the other lambdas.
     */
    internal val lambda2: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 313302159,
        tracked = false,
        block = { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        313302159,
                        changed,
                        -1,
                        "com.zentarix.client.common.ui.components.ComposableSingletons\$ScaffoldKt.lambda-2.<anonymous> (Scaffold.kt:23)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as (Composer, Int) -> Unit

    /**
     * This is the third instance of the same pattern, with its own key and a trace label naming
     * lambda-3.
     */
    internal val lambda3: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1697529422,
        tracked = false,
        block = { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1697529422,
                        changed,
                        -1,
                        "com.zentarix.client.common.ui.components.ComposableSingletons\$ScaffoldKt.lambda-3.<anonymous> (Scaffold.kt:24)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as (Composer, Int) -> Unit

    /**
     * This is the last instance of the pattern. Its key and label must also stay unique among the
     * four.
     */
    internal val lambda4: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1885521297,
        tracked = false,
        block = { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1885521297,
                        changed,
                        -1,
                        "com.zentarix.client.common.ui.components.ComposableSingletons\$ScaffoldKt.lambda-4.<anonymous> (Scaffold.kt:25)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as (Composer, Int) -> Unit
}
