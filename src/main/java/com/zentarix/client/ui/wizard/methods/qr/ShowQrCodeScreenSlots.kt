package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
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

/** Composable lambdas shared by the show QR code screen. */
internal object ShowQrCodeScreenSlots {
    /**
     * Kept in an object, so each slot is built once and reused across recompositions. Each key
     * must stay unique and match its traceEventStart key.
     */
    val iconSlot = composableLambdaInstance(-596338719, false) { composer: Composer, changed: Int ->
        // Nothing changed since the last composition: skip the body
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-596338719, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ShowQrCodeScreenKt.lambda-1.<anonymous> (ShowQrCodeScreen.kt:53)")
            }
            // The title is read from ResourceIds.showQrCodeTitle through the current composer.
            AppBarTitleText(stringResource(ResourceIds.showQrCodeTitle, composer, 0), null, composer, 0, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    val progressSlot = composableLambdaInstance(1768126751, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1768126751, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ShowQrCodeScreenKt.lambda-2.<anonymous> (ShowQrCodeScreen.kt:56)")
            }
            AppBarBackIconButton(null, composer, 0, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    val previewSlot = composableLambdaInstance(1396791481, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1396791481, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ShowQrCodeScreenKt.lambda-3.<anonymous> (ShowQrCodeScreen.kt:51)")
            }
            // iconSlot fills the title position and progressSlot the back button, the same layout
            // the check Wi-Fi preview uses.
            ZentarixTopAppBar(iconSlot, null, progressSlot, null, null, null, 0f, composer, 390, 122)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    /**
     * Unlike the other slots, this one runs with a RowScope receiver, so it takes three parameters
     * and is cast to Function3. It fits only where row content is expected. Its skip test
     * therefore differs from the two-parameter slots, and the two tests should not be copied
     * between them.
     */
    val buttonSlot = composableLambdaInstance(-424763790, false) { _: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-424763790, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ShowQrCodeScreenKt.lambda-4.<anonymous> (ShowQrCodeScreen.kt:144)")
            }
            // Only the text is given. Every other Text parameter is null or zero here, so Text
            // falls back to its own defaults for style, colour and layout.
            Text(stringResource(ResourceIds.showQrCodeButtonText, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function3<RowScope, Composer?, Int, Unit>
}
