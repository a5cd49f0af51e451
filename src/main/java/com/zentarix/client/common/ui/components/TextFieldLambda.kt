package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

// Empty content of the text field.
internal object TextFieldLambda : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Bit 2 lies outside the 0xb mask, so a changed of 2 or 6 passes and 3 fails.
        if ((changed and 0xb) == 2 && composer.r()) {
            composer.y()
        } else {
            if (ComposerKt.O()) {
                ComposerKt.Z(-1563218211, changed, -1, "com.zentarix.client.common.ui.components.ComposableSingletons\$TextFieldKt.lambda-1.<anonymous> (TextField.kt:377)")
            }
            if (ComposerKt.O()) {
                ComposerKt.Y()
            }
        }
    }
}
