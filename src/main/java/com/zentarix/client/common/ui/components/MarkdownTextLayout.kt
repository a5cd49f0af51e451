/*
 * Turns a markdown string into Android Spanned text and lays it out with StaticLayout at the
 * constraints' maximum width, so callers can learn how many lines it takes. The constructor copies
 * font size, letter spacing, line height and alignment from the Compose TextStyle into a
 * TextPaint, converting units through the given density. It builds the layout once, and lineCount
 * reads it.
 */
package com.zentarix.client.common.ui.components

import android.content.Context
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import kotlin.math.roundToInt

/**
 * @param[content] строка c поддержкой markdown
 * @param[style] стиль текста
 * @param[constraints] параметры для расчета, используется maxWidth
 * @param[context] контекст для создания рендерера markdown
 */
class MarkdownTextLayout(
    content: String,
    style: TextStyle,
    constraints: Constraints,
    context: Context,
    density: Density
) {
    private val layout: Layout

    init {
        val markdownRenderer = createMarkdownRenderer(context)
        val spanned = markdownRenderer.toMarkdown(content)

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

        // Укажем плотность
        textPaint.density = density.density

        // fontFamily пока не поддерживаем

        // размер шрифта
        style.fontSize.let { fontSize ->
            if (fontSize.isSp) {
                // Only sp sizes are applied. Any other unit leaves the paint's default text size.
                textPaint.textSize = density.run { fontSize.toPx() }
            }
        }

        // межбуквенный интервал
        style.letterSpacing.let { letterSpacing ->
            if (letterSpacing.isSp) {
                val levelOfScaling = textPaint.textSize * textPaint.textScaleX
                if (levelOfScaling != 0f) {
                    // TextPaint letter spacing is in em, so the pixel value is divided by the
                    // scaled text size. For example, 2 px at 16 px text gives 0.125. The zero
                    // check avoids dividing by zero.
                    textPaint.letterSpacing = density.run { letterSpacing.roundToPx() } / levelOfScaling
                }
            } else if (letterSpacing.isEm) {
                textPaint.letterSpacing = letterSpacing.value
            }
        }

        layout = StaticLayout(
            spanned,
            textPaint,
            // ширину берём из ограничений, высоту не устанавливаем
            constraints.maxWidth,
            // alignment
            style.textAlign.let { textAlign ->
                when (textAlign) {
                    TextAlign.Left -> Layout.Alignment.ALIGN_NORMAL
                    TextAlign.Right -> Layout.Alignment.ALIGN_OPPOSITE
                    TextAlign.Start -> Layout.Alignment.ALIGN_NORMAL
                    TextAlign.Center -> Layout.Alignment.ALIGN_CENTER
                    TextAlign.End -> Layout.Alignment.ALIGN_OPPOSITE
                    // Justify and any other value fall back to normal alignment.
                    TextAlign.Justify -> Layout.Alignment.ALIGN_NORMAL
                    else -> Layout.Alignment.ALIGN_NORMAL

                }
            },
            // множитель межстрочного интервала
            1f,
            // lineHeight
            style.lineHeight.let { lineHeight ->
                if (lineHeight.isSp) {
                    (density.run { lineHeight.roundToPx() } - textPaint.getFontMetricsInt(null)).toFloat()
                } else if (lineHeight.isEm) {
                    ((lineHeight.value * textPaint.textSize).roundToInt() - textPaint.getFontMetricsInt(null)).toFloat()
                } else {
                    // This argument is extra spacing added to each line, so the target height
                    // minus the font's own line spacing is passed. For example, a 24 px target
                    // with 19 px font spacing adds 5 px, and unspecified heights add nothing.
                    0f
                }
            },
            true
        )
    }

    /**
     * This is fixed once construction ends, because the layout is never rebuilt.
     */
    val lineCount: Int get() = layout.lineCount

}
