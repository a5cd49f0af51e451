/*
 * Wraps the three Material button styles (filled, outlined and text) so that each one applies a
 * shared minimum width, a minimum height picked by a size value, and the AppTheme button text
 * style to its content. Each wrapper passes its click handler, enabled flag, interaction source,
 * shape, colors and padding straight to the Material composable, with defaults taken from
 * ZentarixButtonDefaults. Only the outlined variant builds a border, from its own width and
 * colors.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonElevation
import androidx.compose.material.OutlinedButton
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.zentarix.client.common.ui.theme.AppTheme

/**
 * Filled variant; a null elevation is handed to Button unchanged, and size affects only the
 * minimum height, through ZentarixButtonDefaults.getButtonHeight.
 */
@Composable
fun ZentarixButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = null,
    shape: Shape = ZentarixButtonDefaults.shape,
    size: ZentarixButtonSize = ZentarixButtonSize.Medium,
    colors: ButtonColors = ZentarixButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ZentarixButtonDefaults.textPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // defaultMinSize comes after the caller's modifier, so it only supplies minimums when nothing
    // earlier set them; an explicit width or height from the caller still decides the final size.
    Button(
        onClick = onClick,
        modifier = modifier.defaultMinSize(
            minWidth = ZentarixButtonDefaults.minWidth,
            minHeight = ZentarixButtonDefaults.getButtonHeight(size),
        ),
        enabled = enabled,
        interactionSource = interactionSource,
        elevation = elevation,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        // Material's Button already provides its own button text style to content; this nested
        // ProvideTextStyle merges AppTheme's button style over it, so Text inside content uses the
        // app style unless it passes its own.
        ProvideTextStyle(
            value = AppTheme.typography.button,
        ) {
            content()
        }
    }
}

/**
 * colors has to be a ZentarixButtonColors because it serves both as the ButtonColors given to
 * OutlinedButton and as the source of the border color.
 */
@Composable
fun ZentarixOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = ZentarixButtonDefaults.shape,
    size: ZentarixButtonSize = ZentarixButtonSize.Medium,
    borderWidth: Dp = ZentarixButtonDefaults.outlineWidth,
    colors: ZentarixButtonColors = ZentarixButtonDefaults.outlinedButtonColors(),
    contentPadding: PaddingValues = ZentarixButtonDefaults.textPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // The border stroke is rebuilt on each recomposition with the color that getBorderColor
    // returns for the current enabled value, so toggling enabled changes the border color along
    // with the content colors.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.defaultMinSize(
            minWidth = ZentarixButtonDefaults.minWidth,
            minHeight = ZentarixButtonDefaults.getButtonHeight(size),
        ),
        enabled = enabled,
        interactionSource = interactionSource,
        shape = shape,
        border = BorderStroke(
            width = borderWidth,
            color = colors.getBorderColor(enabled).value,
        ),
        colors = colors,
        contentPadding = contentPadding,
    ) {
        ProvideTextStyle(
            value = AppTheme.typography.button,
        ) {
            content()
        }
    }
}

/**
 * Borderless variant with no elevation parameter; it still applies the same minimum width and
 * size-based height as the other two.
 */
@Composable
fun ZentarixTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = ZentarixButtonDefaults.shape,
    size: ZentarixButtonSize = ZentarixButtonSize.Medium,
    colors: ButtonColors = ZentarixButtonDefaults.textButtonColors(),
    contentPadding: PaddingValues = ZentarixButtonDefaults.outlinedPadding,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(
        onClick = onClick,
        modifier = modifier.defaultMinSize(
            minWidth = ZentarixButtonDefaults.minWidth,
            minHeight = ZentarixButtonDefaults.getButtonHeight(size),
        ),
        enabled = enabled,
        interactionSource = interactionSource,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        // Same text-style override as the filled button, applied inside TextButton's content.
        ProvideTextStyle(
            value = AppTheme.typography.button,
        ) {
            content()
        }
    }
}
