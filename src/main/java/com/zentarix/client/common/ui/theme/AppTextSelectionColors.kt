/*
 * Picks an alpha for the text-selection highlight that keeps text readable over it, and wraps the
 * result in remembered TextSelectionColors. rememberSelectionColors derives a medium-alpha text
 * colour and calls selectionColorWithAlpha, which tests alphas 0.4 and 0.2 and bisects in
 * findMinimumAlpha when only the lower one passes. Each contrast check composites the selection
 * over the background, then the text over that blend, and compares their luminance.
 */
package com.zentarix.client.common.ui.theme

import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.takeOrElse
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps 0.4 when it already reaches 4.5:1, and settles for 0.2 when even 0.2 misses. Otherwise,
 * for example with contrast 4.0 at 0.4 but 5.0 at 0.2, it searches between the two.
 */
fun selectionColorWithAlpha(
    selectionColor: Color,
    textColor: Color,
    backgroundColor: Color
): Color {
    val highAlphaContrast = contrastWithAlpha(selectionColor, 0.4f, textColor, backgroundColor)
    val mediumAlphaContrast = contrastWithAlpha(selectionColor, 0.2f, textColor, backgroundColor)
    return selectionColor.copy(
        alpha = when {
            highAlphaContrast >= 4.5f -> 0.4f
            mediumAlphaContrast < 4.5f -> 0.2f
            else -> findMinimumAlpha(selectionColor, textColor, backgroundColor)
        }
    )
}

// Bisects the alpha between 0.2 and 0.4 until the contrast lies within 1% above 4.5:1.
private fun findMinimumAlpha(
    selectionColor: Color,
    textColor: Color,
    backgroundColor: Color
): Float {
    var lowAlpha = 0.2f
    var highAlpha = 0.4f
    var alpha = 0.4f

    // The first pass tests 0.4, which the caller has already seen fail, so it only sets the upper
    // bound and moves to 0.3. Each later pass halves the range, and after seven passes the latest
    // midpoint is returned.
    for (i in 0 until 7) {
        val error = (
            contrastWithAlpha(selectionColor, alpha, textColor, backgroundColor) / 4.5f
            ) - 1.0f

        if (0f <= error && error <= 0.01f) {
            break
        }

        // Contrast below target means there is too much selection colour, so the upper bound
        // drops; contrast above target means the alpha can grow.
        if (error < 0f) {
            highAlpha = alpha
        } else {
            lowAlpha = alpha
        }

        alpha = (highAlpha + lowAlpha) / 2f
    }

    return alpha
}

private fun contrastWithAlpha(
    selectionColor: Color,
    selectionColorAlpha: Float,
    textColor: Color,
    backgroundColor: Color
): Float {
    val blendWithAlpha = selectionColor.copy(
        alpha = selectionColorAlpha
    ).compositeOver(backgroundColor)

    return (textColor.compositeOver(blendWithAlpha)).contrast(blendWithAlpha)
}

/**
 * Divides the lighter relative luminance by the darker one, each offset by 0.05, so the result
 * runs from 1 for equal luminance up to 21 for white against black.
 */
private fun Color.contrast(other: Color): Float {
    val l1 = luminance() + 0.05f
    val l2 = other.luminance() + 0.05f
    return max(l1, l2) / min(l1, l2)
}

@Composable
fun rememberTextSelectionColors(colors: ThemeColors): TextSelectionColors {
    val secondaryColor = colors.secondary
    val backgroundColor = colors.background
    return rememberSelectionColors(
        handleColor = secondaryColor,
        selectionColor = secondaryColor,
        backgroundColor = backgroundColor,
        selectionBaseColor = colors.contentColorFor(backgroundColor).takeOrElse { LocalContentColor.current }
    )
}

@Composable
fun rememberSelectionColors(
    handleColor: Color = AppTheme.colors.secondary,
    selectionColor: Color = AppTheme.colors.secondary,
    backgroundColor: Color = AppTheme.colors.background,
    selectionBaseColor: Color = currentContentColorFor(backgroundColor)
): TextSelectionColors {
    // Text at medium alpha is the least contrasting case the selection has to stay readable with.
    val textColor = ContentAlpha.medium.let {
        selectionBaseColor.copy(alpha = it)
    }

    return remember(
        handleColor,
        selectionColor,
        backgroundColor,
        textColor
    ) {
        TextSelectionColors(
            handleColor = handleColor,
            backgroundColor = selectionColorWithAlpha(
                selectionColor,
                textColor = textColor,
                backgroundColor = backgroundColor
            )
        )
    }
}
