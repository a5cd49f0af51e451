/*
 * Lays out a full-width, centered column made of an optional icon, a required title, an optional
 * description and an optional action. The title and description take their default text styles
 * from the stateBody typography extensions. StateBodyImage draws a fixed-size tinted image for the
 * icon slot, and its default tint depends on whether the theme is light.
 */
package com.zentarix.client.ui.states

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.zentarix.client.ColorIds
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.ThemeColors

/**
 * The slots always appear in the same order: icon, title, description, action. A null slot is
 * skipped together with its spacer.
 */
@Composable
fun StateBody(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    description: @Composable (() -> Unit)? = null,
    icon: @Composable (() -> Unit)? = null,
    action: @Composable (() -> Unit)? = null,
) {
    // The stateBody background is applied before the padding, so it covers the 32dp side insets as
    // well as the content.
    Column(
        modifier = modifier
            .stateBody()
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) {
            icon()
            // The gap is added only when an icon is present, so a title with no icon sits directly
            // at the top of the group.
            Spacer(modifier = Modifier.height(8.dp))
        }

        // This style is only the default for Text inside the slot. A Text that passes its own
        // style still overrides it.
        ProvideTextStyle(
            value = AppTheme.typography.stateBodyTitle(),
            content = { title() }
        )
        if (description != null) {
            Spacer(modifier = Modifier.height(8.dp))
            ProvideTextStyle(
                value = AppTheme.typography.stateBodyDescription(),
                content = { description() }
            )
        }
        // No spacer comes before the action, so the action sits directly under the title or the
        // description.
        action?.invoke()
    }
}

@Composable
fun StateBodyImage(
    painter: Painter,
    modifier: Modifier = Modifier,
    tint: Color = AppTheme.colors.stateBodyImage,
) {
    // A null contentDescription marks the image as decorative for accessibility services.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier.size(200.dp, 128.dp),
        colorFilter = ColorFilter.tint(tint),
    )
}

private val ThemeColors.stateBodyImage: Color
    @Composable
    get() {
        val color = if (!isLight) {
            ColorIds.stateBodyImageDark
        } else {
            ColorIds.stateBodyImageLight
        }
        return colorResource(color)
    }
