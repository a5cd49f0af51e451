package com.zentarix.client.common.ui.components

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The colors of the app's text field. Unlike Material's, the background also follows focus.
 */
@Stable
interface ZentarixTextButtonColors : TextFieldColors {
    @Composable
    fun backgroundColor(enabled: Boolean, interactionSource: InteractionSource): State<Color>

    /** Material's decoration reads the background without focus: the unfocused one. */
    @Composable
    override fun backgroundColor(enabled: Boolean): State<Color> =
        backgroundColor(enabled, remember { MutableInteractionSource() })
}

/** The name the text field defaults give these colors. */
typealias AppTextFieldColors = ZentarixTextButtonColors

/** The border width of the app's text field by state. */
@Stable
interface ZentarixElevationDefaults {
    @Composable
    fun borderSize(enabled: Boolean, isError: Boolean, interactionSource: InteractionSource): State<Dp>
}

/** The name the text field defaults give the border sizes. */
typealias AppTextFieldBorderSize = ZentarixElevationDefaults
