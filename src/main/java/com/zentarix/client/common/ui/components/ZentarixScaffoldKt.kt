/*
 * Lays out a screen frame: a colored surface that holds a top bar, a bottom bar, a snackbar host,
 * a floating action button and the main content, each passed in as a composable slot.
 * ZentarixScaffold only sets the background and content colors and hands every slot to
 * ZentarixScaffoldLayout. That layout first measures the bars, the snackbar and the button. It
 * works out their positions from those sizes and the window insets, and only then composes the
 * content with padding that clears the bars. Children are placed content first and button last, so
 * each later one is drawn on top of the earlier ones.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material.FabPosition
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.contentColorFor

// Spacing between the floating action button and the layout edges / bottom elements
private val padding = 16.dp
/**
 * Дизайн системная Scaffod
 */
@Composable
fun ZentarixScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    floatingActionButtonPosition: FabPosition = FabPosition.End,
    containerColor: Color = AppTheme.colors.surface,
    contentColor: Color = contentColorFor(containerColor),
    contentWindowInsets: WindowInsets = ZentarixScaffoldDefaults.contentWindowInsets,
    content: @Composable (PaddingValues) -> Unit
) {
    Surface(
        modifier = modifier,
        color = containerColor,
        contentColor = contentColor
    ) {
        ZentarixScaffoldLayout(
            fabPosition = floatingActionButtonPosition,
            topBar = topBar,
            bottomBar = bottomBar,
            content = content,
            snackbarHost = snackbarHost,
            floatingActionButton = floatingActionButton,
            contentWindowInsets = contentWindowInsets
        )
    }
}

/**
 * Uses subcomposition because the content's padding depends on the measured bar heights, which are
 * known only after the bars have been measured.
 */
@Composable
private fun ZentarixScaffoldLayout(
    fabPosition: FabPosition,
    topBar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
    snackbarHost: @Composable () -> Unit,
    floatingActionButton: @Composable () -> Unit,
    contentWindowInsets: WindowInsets
) {
    SubcomposeLayout { constraints ->
        val layoutWidth = constraints.maxWidth
        // The scaffold always takes the full maximum width and height it is given, so it needs
        // bounded constraints from its parent.
        val layoutHeight = constraints.maxHeight

        // Zero minimums let each slot be smaller than the scaffold, while the maximums still cap
        // each slot at the scaffold's size.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        layout(layoutWidth, layoutHeight) {
            // Each slot is subcomposed under its own ScaffoldSlot key, so the composition of one
            // slot is tracked apart from the others.
            val topBarPlaceables = subcompose(ScaffoldSlot.TopBar, topBar).map {
                it.measure(looseConstraints)
            }

            // Null when the slot emits nothing, as with the default empty lambda. If the slot has
            // several children, the tallest one wins.
            val topBarHeight = topBarPlaceables.maxByOrNull { it.height }?.height

            val bottomBarPlaceables = subcompose(ScaffoldSlot.BottomBar, bottomBar).map {
                it.measure(looseConstraints)
            }

            val bottomBarHeight = bottomBarPlaceables.maxByOrNull { it.height }?.height

            // The snackbar and the button are measured in the area that is left after taking the
            // left and right insets off the width and the bottom inset off the height.
            val snackbarPlaceables =
                subcompose(ScaffoldSlot.Snackbar, snackbarHost).map {
                    it.measure(
                        looseConstraints.offset(
                            -contentWindowInsets.getLeft(this@SubcomposeLayout, layoutDirection) -
                                    contentWindowInsets.getRight(this@SubcomposeLayout, layoutDirection),
                            -contentWindowInsets.getBottom(this@SubcomposeLayout)
                        )
                    )
                }

            val snackbarWidth =
                snackbarPlaceables.maxByOrNull { it.width }?.width
            val snackbarHeight =
                snackbarPlaceables.maxByOrNull { it.height }?.height

            val fabPlaceables =
                subcompose(ScaffoldSlot.Fab, floatingActionButton).map {
                    it.measure(
                        looseConstraints.offset(
                            -contentWindowInsets.getLeft(this@SubcomposeLayout, layoutDirection) -
                                    contentWindowInsets.getRight(this@SubcomposeLayout, layoutDirection),
                            -contentWindowInsets.getBottom(this@SubcomposeLayout)
                        )
                    )
                }

            val fabWidth =
                fabPlaceables.maxByOrNull { it.width }?.width
            val fabHeight =
                fabPlaceables.maxByOrNull { it.height }?.height

            // Sets the button's horizontal position. For example, in LTR with End, a width of
            // 400px, a 56px button, 16dp equal to 32px and no right inset, the result is 400 - (56
            // + 32 + 0) = 312. In RTL, End puts the button at the left inset plus 16dp.
            val fabLeftOffset = fabWidth?.let {
                val leftInset = contentWindowInsets.getLeft(this@SubcomposeLayout, layoutDirection)
                val rightInset = contentWindowInsets.getRight(this@SubcomposeLayout, layoutDirection)
                when (fabPosition) {
                    FabPosition.Center -> leftInset + (layoutWidth - it) / 2
                    else -> if (layoutDirection == LayoutDirection.Ltr) {
                        layoutWidth - (it + padding.roundToPx() + rightInset)
                    } else {
                        leftInset + padding.roundToPx()
                    }
                }
            }
            // Distance from the layout bottom to the button's top edge: its height plus 16dp plus
            // the bottom bar height, or the bottom inset when there is no bottom bar. For example,
            // 56 + 32 + 56 = 144, so on an 800px layout the button's top is at y 656.
            val fabOffsetFromBottom = fabHeight?.let {
                it +
                        padding.roundToPx() +
                        (bottomBarHeight ?: contentWindowInsets.getBottom(this@SubcomposeLayout))
            }

            // Centred across the full layout width, then shifted right by the left inset.
            val snackbarLeftOffset = snackbarWidth?.let {
                contentWindowInsets.getLeft(this@SubcomposeLayout, layoutDirection) +
                        (layoutWidth - it) / 2
            }

            // Stacks the snackbar directly above the button if there is one, otherwise above the
            // bottom bar, otherwise above the bottom inset. Continuing the example, a 48px
            // snackbar gets an offset of 192 and is placed at y 608.
            val snackbarOffsetFromBottom = if (snackbarHeight != null) {
                snackbarHeight +
                        (fabOffsetFromBottom
                            ?: bottomBarHeight
                            ?: contentWindowInsets.getBottom(this@SubcomposeLayout))
            } else {
                0
            }

            val bottomBarOffset = 0 + (bottomBarHeight ?: 0)

            // Composed last so that the top and bottom padding can use the measured bar heights,
            // falling back to the insets for any bar that is absent. Start and end padding always
            // come from the insets.
            subcompose(ScaffoldSlot.Content) {
                val insets = contentWindowInsets.asPaddingValues(this@SubcomposeLayout)
                val contentPadding = PaddingValues(
                    start = insets.calculateStartPadding(layoutDirection),
                    top = topBarHeight?.toDp() ?: insets.calculateTopPadding(),
                    end = insets.calculateEndPadding(layoutDirection),
                    bottom = bottomBarHeight?.toDp() ?: insets.calculateBottomPadding()
                )
                // Content is placed at the origin and spans the area under the bars. Because the
                // bars are placed after it, any part that ignores contentPadding is drawn over by
                // them.
                content(contentPadding)
            }.map { it.measure(looseConstraints) }
                .forEach { it.place(0, 0) }

            // The bars should be placed at the end so they are drawn above the content
            topBarPlaceables.forEach {
                it.place(0, 0)
            }

            // Top edge of the bottom bar, so the bar sits flush with the layout bottom.
            val bottomBarOffsetY =
                layoutHeight - bottomBarOffset

            snackbarPlaceables.forEach {
                it.place(snackbarLeftOffset ?: 0, layoutHeight - snackbarOffsetFromBottom)
            }

            bottomBarPlaceables.forEach {
                it.place(0, bottomBarOffsetY)
            }

            // Placed last so the button is drawn above the snackbar and the bottom bar. The 0
            // fallbacks are never used, because with no button the list is empty.
            fabPlaceables.forEach {
                it.place(
                    fabLeftOffset ?: 0,
                    layoutHeight - (fabOffsetFromBottom ?: 0)
                )
            }
        }
    }
}
