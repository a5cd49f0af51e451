/*
 * Draws four L-shaped corner brackets, each an open stroke along two sides of a rectangle's
 * corner. onMeasure keeps a rectangle inset from the measured bounds by a dimension resource, and
 * onDraw hands it to drawCorners, which rebuilds one shared Path and strokes it with one shared
 * Paint. drawCorners is public, so it can also stroke the same brackets around any other rectangle
 * on any canvas.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import colors.StatusBarColors
import com.zentarix.client.R

/**
 * Thickness, arm length and colour come from resources unless given. The two XML-style
 * constructors pass only the thickness, so arm length and colour always take their defaults there.
 */
class CornersView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  borderThickness: Int = context.resources.getDimensionPixelSize(R.dimen.corner_border_thickness),
  private val borderLineLength: Int = context.resources.getDimensionPixelSize(R.dimen.corner_border_line_length),
  private val defaultBorderColor: Int = StatusBarColors.getColor(context, R.color.primaryLight, "CornersView")
) : View(context, attrs, defStyleAttr) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
    context,
    attrs,
    defStyleAttr,
    context.resources.getDimensionPixelSize(R.dimen.corner_border_thickness)
  )

  /**
   * A stroke is centred on its path, so half of borderThickness falls outside the rectangle. The
   * inset keeps the whole line inside the view only if it is at least that half.
   */
  private val paint = Paint().apply {
    color = defaultBorderColor
    style = Paint.Style.STROKE
    strokeWidth = borderThickness.toFloat()
    isAntiAlias = true
  }

  /**
   * Reused across draws, so no Path is allocated inside onDraw.
   */
  private val path = Path()
  /**
   * Stays all zero until the first measure pass fills it, so a draw before that strokes nothing
   * visible.
   */
  private val borderRect = Rect(0, 0, 0, 0)

  fun drawCorners(canvas: Canvas, framingRect: Rect) {
    path.apply {
      // The last draw's corners are dropped, so only this framingRect's are drawn.
      reset()
      // top left
      moveTo(framingRect.left.toFloat(), framingRect.top.toFloat() + borderLineLength)
      lineTo(framingRect.left.toFloat(), framingRect.top.toFloat())
      lineTo(framingRect.left.toFloat() + borderLineLength, framingRect.top.toFloat())
      // top right
      moveTo(framingRect.right.toFloat() - borderLineLength, framingRect.top.toFloat())
      lineTo(framingRect.right.toFloat(), framingRect.top.toFloat())
      lineTo(framingRect.right.toFloat(), framingRect.top.toFloat() + borderLineLength)
      // bottom left
      moveTo(framingRect.left.toFloat(), framingRect.bottom.toFloat() - borderLineLength)
      lineTo(framingRect.left.toFloat(), framingRect.bottom.toFloat())
      lineTo(framingRect.left.toFloat() + borderLineLength, framingRect.bottom.toFloat())
      // bottom right
      moveTo(framingRect.right.toFloat() - borderLineLength, framingRect.bottom.toFloat())
      lineTo(framingRect.right.toFloat(), framingRect.bottom.toFloat())
      lineTo(framingRect.right.toFloat(), framingRect.bottom.toFloat() - borderLineLength)
    }
    canvas.drawPath(path, paint)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawCorners(canvas, borderRect)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    val padding = resources.getDimensionPixelSize(R.dimen.barcode_corner_offset)

    // For a 300 by 200 view and a 20 px offset, the rectangle is (20, 20, 280, 180). With 30 px
    // arms, the top-left bracket runs from (20, 50) up to (20, 20), then right to (50, 20).
    borderRect.apply {
      top = padding
      left = padding
      right = measuredWidth - padding
      bottom = measuredHeight - padding
    }
  }
}
