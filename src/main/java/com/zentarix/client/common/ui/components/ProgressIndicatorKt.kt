/*
 * Wraps the Material linear and circular progress indicators with theme-derived colors. The
 * circular variant also paints a full track circle behind its arc through a private drawing
 * modifier that uses the same stroke width, so the track and arc line up.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.zentarix.client.common.ui.theme.AppTheme

@Composable
fun ZentarixLinearProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.primary,
    backgroundColor: Color = color.copy(alpha = 0.24f),
) {
    LinearProgressIndicator(
        modifier = modifier,
        color = color,
        backgroundColor = backgroundColor,
    )
}

@Composable
fun ZentarixCircularProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.primary,
    backgroundColor: Color = Color.Transparent,
    strokeWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
) {
    // With the default transparent background the track circle is still drawn but cannot be seen.
    CircularProgressIndicator(
        modifier = modifier.drawTrackBehind(backgroundColor, strokeWidth),
        color = color,
        strokeWidth = strokeWidth
    )
}

// Draws the full circular track behind the indicator, inset by half the stroke width.
private fun Modifier.drawTrackBehind(
    color: Color,
    strokeWidth: Dp,
) = drawBehind {
    val stroke = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round)
    // Only the width sets the radius: a box 48 px wide with a 4 px stroke gives radius 22, and the
    // stroke's outer edge then sits at 24, which is half the width.
    drawCircle(
        color = color,
        radius = (size.width - stroke.width) / 2,
        style = stroke,
    )
}
