package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.material.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText

/** Composable lambdas shared by the choose network screen. */
internal object ChooseNetworkScreenSlots {
    /**
     * Kept in an object, so each slot is built once and reused across recompositions. Each key
     * must stay unique and match its traceEventStart key.
     */
    val iconSlot = composableLambdaInstance(-1247123999, false) { composer: Composer, changed: Int ->
        // Nothing changed since the last composition: skip the body
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1247123999, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ChooseNetworkScreenKt.lambda-1.<anonymous> (ChooseNetworkScreen.kt:38)")
            }
            // The title is read from ResourceIds.chooseNetworkTitle through the current composer.
            AppBarTitleText(stringResource(ResourceIds.chooseNetworkTitle, composer, 0), null, composer, 0, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    val progressSlot = composableLambdaInstance(49330915, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // This key and label must stay in step with the key passed to
                // composableLambdaInstance above.
                traceEventStart(49330915, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ChooseNetworkScreenKt.lambda-2.<anonymous> (ChooseNetworkScreen.kt:41)")
            }
            AppBarBackIconButton(null, composer, 0, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    /**
     * barIconSlot and barTitleSlot both draw an Icon and differ only in the image passed.
     * barTitleSlot holds no text despite its name.
     */
    val barIconSlot = composableLambdaInstance(-1377131792, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1377131792, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ChooseNetworkScreenKt.lambda-3.<anonymous> (ChooseNetworkScreen.kt:48)")
            }
            // The content description is null, so the icon is treated as decorative and gives
            // accessibility services nothing to announce.
            Icon(m.a_2.a(l.a_2.a.a()), null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>

    val barTitleSlot = composableLambdaInstance(1409931097, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1409931097, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$ChooseNetworkScreenKt.lambda-4.<anonymous> (ChooseNetworkScreen.kt:57)")
            }
            // The trailing integers go straight to Icon and must be kept consistent with its
            // parameter list if the call changes.
            Icon(m.g_2.a(l.a_2.a.a()), null, null, 0L, composer, 48, 12)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer?, Int, Unit>
}
