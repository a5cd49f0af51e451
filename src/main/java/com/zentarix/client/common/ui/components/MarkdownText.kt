/*
 * Renders Markdown in Compose by hosting a plain TextView through AndroidView and letting Markwon
 * fill its text. MarkdownText resolves the text color and merges its overrides into one TextStyle,
 * then gets a remembered Markwon from rememberMarkdownRenderer. On each update it copies the style
 * onto the TextView, sets maxLines, and then renders content. The renderer carries
 * MarkdownStylePlugin, which reads the link color and click handler through State objects.
 * setTextStyle converts Compose units into TextView units.
 */
package com.zentarix.client.common.ui.components

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.TextViewCompat
import io.noties.markwon.Markwon
import kotlin.math.roundToInt

/**
 * Compose Markdown text renderer backed by a Markwon-driven [TextView].
 *
 * Uses a Markwon instance that is remembered across recompositions.
 */
@Composable
fun MarkdownText(
    content: String,
    modifier: Modifier = Modifier,
    onLinkClicked: ((String) -> Unit)? = null,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    // Color precedence is the explicit color, then the style's color, then LocalContentColor with
    // LocalContentAlpha applied. For example, if both are Unspecified and the content color is
    // black with alpha 0.74, the text is black at 0.74 alpha.
    val resolvedColor = if (color != Color.Unspecified) color else style.color.takeIf { it != Color.Unspecified } ?: LocalContentColor.current.copy(alpha = LocalContentAlpha.current)
    // The merge keeps the style's value wherever an override is Unspecified. A null textAlign
    // becomes Unspecified, so the style's own alignment survives.
    val textStyle = style.merge(
        TextStyle(
            color = resolvedColor,
            fontSize = fontSize,
            letterSpacing = letterSpacing,
            textAlign = textAlign ?: TextAlign.Unspecified,
            lineHeight = lineHeight,
        )
    )
    // The click handler reaches the renderer through State, so the remembered instance sees
    // updated handlers without being rebuilt; a color change rebuilds it.
    val markwon = rememberMarkdownRenderer(color = resolvedColor, onLinkClick = onLinkClicked)
    // Captured here because setTextStyle runs outside composition and needs it to turn sp into
    // pixels.
    val density = LocalDensity.current

    // The factory builds the TextView once. The update block reapplies style, maxLines and
    // Markdown, re-parsing content every time it runs.
    AndroidView(
        modifier = modifier,
        factory = TextViewFactory,
        update = { textView ->
            textView.setTextStyle(textStyle, density)
            textView.maxLines = maxLines
            markwon.setMarkdown(textView, content)
        },
    )
}

@Composable
private fun rememberMarkdownRenderer(
    color: Color,
    onLinkClick: ((String) -> Unit)?,
): Markwon {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val textColor = rememberUpdatedState(color)
    // A null onLinkClick falls back to opening the link with the URI handler. Because the handler
    // is read through State, clicks always use the latest one.
    val clickHandler = rememberUpdatedState(onLinkClick ?: { link: String -> uriHandler.openUri(link) })

    // Keyed on color only, so the context captured at first composition stays for the composable's
    // lifetime.
    return remember(color) {
        // The plugin receives the State holders themselves, not their current values.
        createMarkdownRenderer(context) {
            usePlugin(
                MarkdownStylePlugin(
                    colorState = textColor,
                    linkState = clickHandler,
                ),
            )
        }
    }
}

// region Internal helpers

internal fun createMarkdownRenderer(
    context: Context,
    builder: Markwon.Builder.() -> Unit = NoOpBuilderAction,
): Markwon = Markwon.builder(context).apply(builder).build()

/**
 * Applies [TextStyle] properties to this [TextView].
 *
 * Only color, fontSize, letterSpacing, lineHeight and textAlign are applied.
 */
private fun TextView.setTextStyle(style: TextStyle, density: Density) {
    setTextColor(style.color.toArgb())

    // Only sp sizes are applied; em or Unspecified sizes leave the TextView's current size. For
    // example, 16sp at density 2 with font scale 1 gives 32 px.
    if (style.fontSize.isSp) {
        val px = with(density) { style.fontSize.toPx() }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }

    if (style.letterSpacing.isSp) {
        // TextView letter spacing is measured in ems, so sp spacing is divided by the effective
        // font size. This reads the size just set above. For example, 2sp at density 2 is 4 px,
        // and 4 / 32 px gives 0.125 em.
        val fontSizePx = paint.textSize * paint.textScaleX
        // A zero font size would divide by zero, so the spacing is left unchanged.
        if (fontSizePx != 0f) {
            val spacingPx = with(density) { style.letterSpacing.roundToPx() }
            letterSpacing = spacingPx / fontSizePx
        }
    } else if (style.letterSpacing.isEm) {
        // Em values already match TextView's unit and pass straight through.
        letterSpacing = style.letterSpacing.value
    }

    if (style.lineHeight.isSp) {
        val px = with(density) { style.lineHeight.roundToPx() }
        TextViewCompat.setLineHeight(this, px)
    } else if (style.lineHeight.isEm) {
        // Em line height scales the current pixel font size, so it depends on the size set above.
        // For example, 1.5em at 32 px gives 48 px.
        TextViewCompat.setLineHeight(this, (style.lineHeight.value * paint.textSize).roundToInt())
    }

    // Other alignments fall back to TEXT_START.
    textAlignment = when (style.textAlign) {
        TextAlign.Center -> View.TEXT_ALIGNMENT_CENTER
        TextAlign.Right, TextAlign.End -> View.TEXT_ALIGNMENT_TEXT_END
        else -> View.TEXT_ALIGNMENT_TEXT_START
    }
}
// endregion
