/*
 * Renders wizard lists of strings with bullet or numbered markers by passing the item count,
 * marker and item slots, arrangements and text style to the shared TextList composable. Both
 * variants look up each item's text by the slot's index. Each marker gets the same fixed width, so
 * item text starts at the same horizontal offset on every row.
 */
package ui.wizard.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.components.TextList
import com.zentarix.client.common.ui.theme.AppTheme

/**
 * Marker width used by both lists when the caller gives no spacing.
 */
private val defaultSpacing = 32.dp

@Composable
fun WizardBulletTextList(
    items: List<String>,
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(16.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    spacing: Dp = defaultSpacing,
    textStyle: TextStyle = AppTheme.typography.body1
) {
    // The marker and the item are aligned by baseline, which keeps the bullet level with the
    // item's first line of text.
    TextList(
        itemCount = items.size,
        markerContent = {
            Text(
                text = "●",
                modifier = Modifier.width(spacing).alignByBaseline()
            )
        },
        itemContent = {
            Text(
                text = items[it],
                modifier = Modifier.alignByBaseline()
            )
        },
        modifier = modifier,
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
        textStyle = textStyle
    )
}

@Composable
fun WizardNumberedTextList(
    items: List<String>,
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(4.dp),
    spacing: Dp = defaultSpacing,
    textStyle: TextStyle = AppTheme.typography.body1
) {
    // The slot index is zero-based, so index 0 shows "1." and index 9 shows "10.". TextAlign.End
    // right-aligns the numbers inside the fixed marker width, so their periods line up.
    TextList(
        itemCount = items.size,
        markerContent = {
            Text(
                text = "${it + 1}.",
                modifier = Modifier.width(spacing).alignByBaseline(),
                textAlign = TextAlign.End
            )
        },
        itemContent = {
            Text(
                text = items[it],
                modifier = Modifier.alignByBaseline()
            )
        },
        modifier = modifier,
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
        textStyle = textStyle
    )
}
