package com.zentarix.client.common.ui.components

import androidx.compose.animation.CrossfadeKt
import androidx.compose.animation.core.AnimationSpecKt
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.TransitionKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier

/**
 * Crossfades between contents when [targetState] changes.
 */
fun <T> Crossfade(
    targetState: T,
    modifier: Modifier?,
    animationSpec: FiniteAnimationSpec<Float>?,
    contentKey: ((T) -> Any?)?,
    content: (T, Composer, Int) -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    // Three bits per parameter tell whether it changed since the last composition
    var dirty = changed
    val restartComposer = composer.o(-1401477852)
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (restartComposer.N(targetState)) 4 else 2) or changed
    }
    val modifierDefault = defaults and 2
    var currentModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (restartComposer.N(modifier)) 32 else 16)
    }
    val specDefault = defaults and 4
    // An omitted spec sets only bit 7. A supplied spec leaves its slot at 0.
    if (specDefault != 0) {
        dirty = dirty or 0x80
    }
    val contentKeyDefault = defaults and 8
    var currentContentKey = contentKey
    if (contentKeyDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (restartComposer.N(contentKey)) 2048 else 1024)
    }
    if ((defaults and 0x10) != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (restartComposer.N(content)) 16384 else 8192)
    }
    // The y() branch needs animationSpec to be omitted and the other four slots to hold 2 or 6
    // each. Five slots at 2 give 0x2492 = 9362.
    val currentSpec: FiniteAnimationSpec<Float>?
    if (specDefault == 4 && (dirty and 0xb6db) == 9362 && restartComposer.r()) {
        restartComposer.y()
        // The raw arguments are kept here. On restart, defaults is unchanged and bit 0 fails the
        // mask, so the spec and the other defaults are built again.
        currentSpec = animationSpec
    } else {
        if (modifierDefault != 0) {
            currentModifier = Modifier.b_5
        }
        currentSpec = if (specDefault != 0) {
            AnimationSpecKt.i(0, 0, null, 7, null)
        } else {
            animationSpec
        }
        if (contentKeyDefault != 0) {
            currentContentKey = CrossfadeIdentityLambda
        }
        if (ComposerKt.O()) {
            ComposerKt.Z(-1401477852, dirty, -1, "com.zentarix.client.common.ui.components.Crossfade (Crossfade.kt:12)")
        }
        // Slots 1, 3 and 4 line up with this call's arguments, so their bits pass unshifted. The
        // spec slot gets a fixed 0x200, and the constant label slot gets 0x30.
        CrossfadeKt.a(TransitionKt.e(targetState, "Crossfade", restartComposer, (dirty and 8) or 0x30 or (dirty and 0xe), 0),
            currentModifier, currentSpec, currentContentKey, content, restartComposer,
            (dirty and 0x70) or 0x200 or (dirty and 0x1c00) or (dirty and 0xe000), 0)
        if (ComposerKt.O()) {
            ComposerKt.Y()
        }
    }
    val scope = restartComposer.v()
    if (scope != null) {
        val finalModifier = currentModifier
        val finalSpec = currentSpec
        val finalContentKey = currentContentKey
        scope.a { nextComposer: Composer, _: Int ->
            Crossfade(targetState, finalModifier, finalSpec, finalContentKey, content, nextComposer, changed or 1, defaults)
        }
    }
}
