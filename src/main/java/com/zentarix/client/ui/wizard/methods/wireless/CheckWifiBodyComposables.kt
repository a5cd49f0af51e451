package com.zentarix.client.ui.wizard.methods.wireless

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object CheckWifiBodyComposables {

    /**
     * Created once and shared, so every use gets the same button label content.
     */
    val checkWifiButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1658185700,
        false,
        CheckWifiButtonLambda
    ) as Function3<RowScope, Composer, Int, Unit>
}
