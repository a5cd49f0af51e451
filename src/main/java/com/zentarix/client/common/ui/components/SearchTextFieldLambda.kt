package com.zentarix.client.common.ui.components

import androidx.compose.material.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

// Draws the icon of the search text field.
internal object SearchTextFieldLambda : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // This lambda has no parameters, so only bits 0, 1 and 3 of changed are tested. A changed
        // of 2 or 6 passes, while 3 or 10 fails.
        if ((changed and 0xb) == 2 && composer.r()) {
            composer.y()
        } else {
            if (ComposerKt.O()) {
                ComposerKt.Z(-238539425, changed, -1, "com.zentarix.client.common.ui.components.ComposableSingletons\$SearchTextFieldKt.lambda-1.<anonymous> (SearchTextField.kt:82)")
            }
            IconKt.a(m.e_2.a(l.a_2.a.a()), null, null, 0L, composer, 48, 12)
            if (ComposerKt.O()) {
                ComposerKt.Y()
            }
        }
    }
}
