package com.zentarix.client.common.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * These are fixed colors for an outlined button. Each getter picks the enabled or the disabled
 * color of its pair by the enabled flag.
 */
internal class DefaultZentarixOutlinedButtonColors(
    private val backgroundColor: Color,
    private val contentColor: Color,
    private val borderColor: Color,
    private val disabledBackgroundColor: Color,
    private val disabledContentColor: Color,
    private val disabledBorderColor: Color,
) : ZentarixButtonColors {

    /**
     * The returned state depends on enabled and the stored pair alone.
     */
    @Composable
    override fun backgroundColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) backgroundColor else disabledBackgroundColor)

    @Composable
    override fun getBorderColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) borderColor else disabledBorderColor)

    @Composable
    override fun contentColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) contentColor else disabledContentColor)

    /**
     * An instance is equal only to another instance whose six colors are all equal. The class is
     * final, so no subclass can match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DefaultZentarixOutlinedButtonColors) {
            return false
        }
        if (backgroundColor != other.backgroundColor || contentColor != other.contentColor || borderColor != other.borderColor || disabledBackgroundColor != other.disabledBackgroundColor || disabledContentColor != other.disabledContentColor || disabledBorderColor != other.disabledBorderColor) {
            return false
        }
        return true
    }

    /**
     * This mixes the same six colors that equals compares, so equal instances hash alike. Int
     * multiplication by 31 wraps on overflow.
     */
    override fun hashCode(): Int {
        return (((((((((backgroundColor.hashCode() * 31) + contentColor.hashCode()) * 31) + borderColor.hashCode()) * 31) + disabledBackgroundColor.hashCode()) * 31) + disabledContentColor.hashCode()) * 31) + disabledBorderColor.hashCode()
    }

    override fun toString(): String {
        return "DefaultZentarixOutlinedButtonColors(backgroundColor=" + backgroundColor + ", contentColor=" + contentColor + ", borderColor=" + borderColor + ", disabledBackgroundColor=" + disabledBackgroundColor + ", disabledContentColor=" + disabledContentColor + ", disabledBorderColor=" + disabledBorderColor + ")"
    }
}
