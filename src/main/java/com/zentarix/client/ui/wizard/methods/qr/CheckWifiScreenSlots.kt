package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

/** Composable lambdas shared by the check Wi-Fi screen. */
internal object CheckWifiScreenSlots {
    /**
     * Kept in an object, so each slot is built once and the same instance is reused on every
     * recomposition. The key must stay unique among these lambdas and match the one given to
     * traceEventStart.
     */
    val iconSlot = composableLambdaInstance(-67713937, false) { composer: Composer, changed: Int ->
        // Nothing changed since the last composition: skip the body
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Tracing is recorded only while a trace is running. The key and label tie this
                // span to this slot.
                traceEventStart(-67713937, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$CheckWifiScreenKt.lambda-1.<anonymous> (CheckWifiScreen.kt:20)")
            }
            // The title is read from ResourceIds.checkWifiTitle through the current composer.
            AppBarTitleText(stringResource(ResourceIds.checkWifiTitle, composer, 0), null, composer, 0, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    val progressSlot = composableLambdaInstance(-757545427, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-757545427, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$CheckWifiScreenKt.lambda-2.<anonymous> (CheckWifiScreen.kt:23)")
            }
            AppBarBackIconButton(null, composer, 0, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    val previewSlot = composableLambdaInstance(-1405612217, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1405612217, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$CheckWifiScreenKt.lambda-3.<anonymous> (CheckWifiScreen.kt:18)")
            }
            // iconSlot supplies the title text and progressSlot the back button. The names do not
            // match what the slots draw.
            ZentarixTopAppBar(iconSlot, null, progressSlot, null, null, null, 0f, composer, 390, 122)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>
}
