package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SnapshotStateKt
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * These are fixed colors for an outlined button, held as Long values. Each getter picks the
 * enabled or the disabled color of its pair by the enabled flag.
 */
internal class DefaultZentarixOutlinedButtonColors private constructor(
    private val backgroundColor: Long,
    private val contentColor: Long,
    private val borderColor: Long,
    private val disabledBackgroundColor: Long,
    private val disabledContentColor: Long,
    private val disabledBorderColor: Long,
) : ZentarixButtonColors {

    /**
     * The marker argument is ignored, and this only forwards to the private constructor.
     */
    constructor(
        backgroundColor: Long,
        contentColor: Long,
        borderColor: Long,
        disabledBackgroundColor: Long,
        disabledContentColor: Long,
        disabledBorderColor: Long,
        marker: DefaultConstructorMarker?,
    ) : this(backgroundColor, contentColor, borderColor, disabledBackgroundColor, disabledContentColor, disabledBorderColor)

    /**
     * changed only reaches the trace call. The returned state depends on enabled and the stored
     * pair alone.
     */
    override fun backgroundColor(enabled: Boolean, composer: Composer, changed: Int): State<Color> {
        composer.e(-296758898)
        if (ComposerKt.O()) {
            ComposerKt.Z(-296758898, changed, -1, "com.zentarix.client.common.ui.components.DefaultZentarixOutlinedButtonColors.backgroundColor (Button.kt:241)")
        }
        val state: State<Color> = SnapshotStateKt.n(Color.i(if (enabled) backgroundColor else disabledBackgroundColor), composer, 0)
        if (ComposerKt.O()) {
            ComposerKt.Y()
        }
        composer.K()
        return state
    }

    override fun borderColor(enabled: Boolean, composer: Composer, changed: Int): State<Color> {
        composer.e(-2101836336)
        if (ComposerKt.O()) {
            ComposerKt.Z(-2101836336, changed, -1, "com.zentarix.client.common.ui.components.DefaultZentarixOutlinedButtonColors.borderColor (Button.kt:251)")
        }
        val state: State<Color> = SnapshotStateKt.n(Color.i(if (enabled) borderColor else disabledBorderColor), composer, 0)
        if (ComposerKt.O()) {
            ComposerKt.Y()
        }
        composer.K()
        return state
    }

    override fun contentColor(enabled: Boolean, composer: Composer, changed: Int): State<Color> {
        composer.e(-107695937)
        if (ComposerKt.O()) {
            ComposerKt.Z(-107695937, changed, -1, "com.zentarix.client.common.ui.components.DefaultZentarixOutlinedButtonColors.contentColor (Button.kt:246)")
        }
        val state: State<Color> = SnapshotStateKt.n(Color.i(if (enabled) contentColor else disabledContentColor), composer, 0)
        if (ComposerKt.O()) {
            ComposerKt.Y()
        }
        composer.K()
        return state
    }

    /**
     * An instance is equal only to another instance whose six colors are all equal by Color.o. The
     * class is final, so no subclass can match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DefaultZentarixOutlinedButtonColors) {
            return false
        }
        val defaultZentarixOutlinedButtonColors = other
        if (!Color.o(backgroundColor, defaultZentarixOutlinedButtonColors.backgroundColor) || !Color.o(contentColor, defaultZentarixOutlinedButtonColors.contentColor) || !Color.o(borderColor, defaultZentarixOutlinedButtonColors.borderColor) || !Color.o(disabledBackgroundColor, defaultZentarixOutlinedButtonColors.disabledBackgroundColor) || !Color.o(disabledContentColor, defaultZentarixOutlinedButtonColors.disabledContentColor) || !Color.o(disabledBorderColor, defaultZentarixOutlinedButtonColors.disabledBorderColor)) {
            return false
        }
        return true
    }

    /**
     * This mixes the same six colors that equals compares, so equal instances hash alike. Int
     * multiplication by 31 wraps on overflow.
     */
    override fun hashCode(): Int {
        return (((((((((Color.u(backgroundColor) * 31) + Color.u(contentColor)) * 31) + Color.u(borderColor)) * 31) + Color.u(disabledBackgroundColor)) * 31) + Color.u(disabledContentColor)) * 31) + Color.u(disabledBorderColor)
    }

    override fun toString(): String {
        return "DefaultZentarixOutlinedButtonColors(backgroundColor=" + Color.v(backgroundColor) + ", contentColor=" + Color.v(contentColor) + ", borderColor=" + Color.v(borderColor) + ", disabledBackgroundColor=" + Color.v(disabledBackgroundColor) + ", disabledContentColor=" + Color.v(disabledContentColor) + ", disabledBorderColor=" + Color.v(disabledBorderColor) + ")"
    }
}
