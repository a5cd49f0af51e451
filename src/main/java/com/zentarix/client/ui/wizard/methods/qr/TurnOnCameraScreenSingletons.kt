package com.zentarix.client.ui.wizard.methods.qr

import androidx.compose.foundation.layout.f1_2
import androidx.compose.material.m2_2
import androidx.compose.runtime.j_2
import com.zentarix.client.ResourceIds
import com.zentarix.client.common.ui.components.AppBarBackIconButton
import com.zentarix.client.common.ui.components.AppBarTitleText
import com.zentarix.client.common.ui.components.ZentarixTopAppBar

// Composable lambdas shared by the turn-on-camera screen: app bar title, back button, app bar and button label.
@Suppress("UNCHECKED_CAST")
object TurnOnCameraScreenSingletons {
    /**
     * The key 614394671 is given both here and to l_2.Z below, so keep the two equal. The mask 11
     * keeps bits 0, 1 and 3 of changed, and the y() branch is taken only when the result is 2,
     * meaning bit 1 alone is set.
     */
    var lambda1 = t.c_2.c(614394671, false) { composer: j_2, changed: Int ->
        if ((changed and 11) == 2 && composer.r()) {
            composer.y()
        } else {
            if (androidx.compose.runtime.l_2.O()) {
                androidx.compose.runtime.l_2.Z(614394671, changed, -1, "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$TurnOnCameraScreenKt.lambda-1.<anonymous> (TurnOnCameraScreen.kt:35)")
            }
            // The title text comes from ResourceIds.turnOnCameraTitle and is looked up through the
            // composer on every run.
            AppBarTitleText(
                i0.g_2.c(ResourceIds.turnOnCameraTitle, composer, 0),
                null,
                composer,
                0,
                2
            )
            if (androidx.compose.runtime.l_2.O()) {
                androidx.compose.runtime.l_2.Y()
            }
        }
    } as (j_2, Int) -> Unit
    /**
     * Given to ZentarixTopAppBar in lambda3 as its third argument. It draws only the back button.
     */
    var lambda2 = t.c_2.c(1771926961, false,
        { composer: j_2, changed: Int ->
            if ((changed and 11) == 2 && composer.r()) {
                composer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        1771926961,
                        changed,
                        -1,
                        "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$TurnOnCameraScreenKt.lambda-2.<anonymous> (TurnOnCameraScreen.kt:38)"
                    )
                }
                AppBarBackIconButton(null, composer, 0, 1)
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
    ) as (j_2, Int) -> Unit
    /**
     * lambda3 reads lambda1 and lambda2 from this object's vars each time it runs, so reassigning
     * either var changes the app bar drawn here.
     */
    var lambda3 = t.c_2.c(
        1198757207, false,
        { composer: j_2, changed: Int ->
            if ((changed and 11) == 2 && composer.r()) {
                composer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        1198757207,
                        changed,
                        -1,
                        "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$TurnOnCameraScreenKt.lambda-3.<anonymous> (TurnOnCameraScreen.kt:33)"
                    )
                }
                ZentarixTopAppBar(
                    TurnOnCameraScreenSingletons.lambda1, null,
                    TurnOnCameraScreenSingletons.lambda2,
                    null, null, null,
                    0.0f,
                    composer,
                    390, 122
                )
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
    ) as (j_2, Int) -> Unit
    /**
     * The f1_2 parameter is never read. The mask 81 keeps bits 0, 4 and 6 of changed, and 16 means
     * only bit 4 is set among them.
     */
    var lambda4 = t.c_2.c(
        -832611103, false,
        { _: f1_2, composer: j_2, changed: Int ->
            if ((changed and 81) == 16 && composer.r()) {
                composer.y()
            } else {
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Z(
                        -832611103,
                        changed,
                        -1,
                        "com.zentarix.client.ui.wizard.methods.qr.ComposableSingletons\$TurnOnCameraScreenKt.lambda-4.<anonymous> (TurnOnCameraScreen.kt:87)"
                    )
                }
                // The button label comes from ResourceIds.turnOnCameraButton and is looked up
                // through the composer on every run.
                m2_2.c(
                    i0.g_2.c(ResourceIds.turnOnCameraButton, composer, 0),
                    null, 0L, 0L,
                    null, null, null, 0L, null, null, 0L, 0, false, 0,
                    null, null, composer, 0,
                    0, 65534
                )
                if (androidx.compose.runtime.l_2.O()) {
                    androidx.compose.runtime.l_2.Y()
                }
            }
        }
    ) as (f1_2, j_2, Int) -> Unit
}
