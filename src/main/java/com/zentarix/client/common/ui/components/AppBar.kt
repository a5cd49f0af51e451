/*
 * Builds a top app bar in two layers: the overload with a title lays out a navigation slot, a
 * title that fills the free width, and trailing actions, then hands that row to the lower
 * overload. The lower overload draws the Surface with the background, content color and elevation
 * from the colors and elevation it receives. It also sets the composition locals and adds insets,
 * padding and a fixed height around the row. Callers can use the lower overload directly to place
 * their own row content.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.LocalZentarixContentColor
import com.zentarix.client.common.ui.theme.titleTextStyle

@Composable
fun ZentarixTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    windowInsets: WindowInsets = ZentarixAppBarDefaults.windowInsets,
    colors: ZentarixAppBarColors = ZentarixAppBarDefaults.TopAppBarColors,
    elevation: Dp = ZentarixAppBarDefaults.spacing
) {
    // Only the content lambda is added here, so contentPadding always falls back to its default in
    // this path.
    ZentarixTopAppBar(modifier, windowInsets, colors, elevation) {
        // Without a navigation icon, a 12.dp gap keeps the title off the start edge.
        if (navigationIcon == null) {
            Spacer(Modifier.width(12.dp))
        } else {
            // A fixed 68.dp slot puts the title at the same x position no matter how wide the icon
            // itself is.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(68.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = { navigationIcon() }
            )
        }
        // weight(1f) gives the title whatever width is left once the navigation slot and the
        // actions row are measured, so the actions stay at the end.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The theme's title style applies only inside this row, not to the navigation icon or
            // the actions.
            ProvideTextStyle(
                value = AppTheme.typography.titleTextStyle
            ) {
                title()
            }
        }
        // This row wraps its actions, so with no actions it takes no width.
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            content = actions
        )
    }
}

/**
 * Content alpha is forced to 1f so children are not dimmed. The variant color goes through
 * LocalZentarixContentColor, separate from the Surface content color.
 */
@Composable fun ZentarixTopAppBar(
    modifier: Modifier = Modifier,
    windowInsets: WindowInsets = ZentarixAppBarDefaults.windowInsets,
    colors: ZentarixAppBarColors = ZentarixAppBarDefaults.TopAppBarColors,
    elevation: Dp = ZentarixAppBarDefaults.spacing,
    contentPadding: PaddingValues = ZentarixAppBarDefaults.contentPadding,
    content: @Composable RowScope.() -> Unit
) = Surface(
    modifier = modifier,
    color = colors.backgroundColor,
    contentColor = colors.contentColor,
    elevation = elevation,
    shape = RectangleShape,
    content = {
        CompositionLocalProvider(
            LocalZentarixContentColor provides colors.contentVariantColor,
            LocalContentAlpha provides 1f
        ) {
            // The insets and content padding come before height(), so the appBarHeight sets the
            // inner row height and the Surface grows by the insets and padding on top of it.
            Row(
                content = content,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .windowInsetsPadding(windowInsets)
                    .padding(contentPadding)
                    .fillMaxWidth()
                    .height(ZentarixAppBarDefaults.appBarHeight)
            )
        }
    }
)
