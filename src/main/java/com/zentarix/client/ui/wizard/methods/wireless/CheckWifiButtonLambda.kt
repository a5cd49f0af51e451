package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.zentarix.client.R

/**
 * Label for the Wi-Fi check button, read from string resources so it follows the device locale.
 */
internal object CheckWifiButtonLambda : (RowScope, Composer, Int) -> Unit {
    override fun invoke(content: RowScope, composer: Composer, i: Int) {
        // Skipping and drawing are separate branches, so tracing runs only when the label is
        // actually composed.
        if ((i and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1658185700, i, -1, "com.zentarix.client.ui.wizard.methods.wireless.ComposableSingletons\$CheckWifiBodyKt.lambda-1.<anonymous> (CheckWifiBody.kt:53)")
            }
            Text(
                stringResource(R.string.check_wifi_button_text, composer, 0),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null,
                composer, 0, 0, 65534
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
