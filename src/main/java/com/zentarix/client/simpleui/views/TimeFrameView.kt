/*
 * Draws one day as a horizontal bar of 1440 minutes, with coloured Selection spans clipped to the
 * bar's rounded outline, optional time labels above or below it, and an optional bordered frame
 * around a minute range. Setters for sizing attributes rebuild barRect and barPath, which every
 * draw and hit test reads, then request layout and a redraw. The real width only arrives in
 * onSizeChanged. addSelection sorts and merges spans through intersectionStrategy, and each new
 * list is pushed to every registered listener. A release inside the bar reports the first
 * selection under the finger.
 */
package com.zentarix.client.simpleui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import app.ext.getColorOrDefault
import app.simpleui.R
import app.simpleui.TimeFrameSplitter

class TimeFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = R.style.TimeFrameView
) : View(context, attrs, defStyleAttr, defStyleRes) {

  enum class DateDisplayMode {
    AT_TOP,
    BY_BOTTOM,
    NO_DISPLAY
  }

  /**
   * Its init block rejects a span whose start is after its end; equal values give an empty span.
   */
  data class Selection(
      @ColorInt val color: Int,
      val fromMinutes: Int,
      val toMinutes: Int,
      val tag: Any = Void.TYPE
  ) {
    init {
      require(fromMinutes <= toMinutes) {
        "fromMinutes cannot be larger then toMinutes, " +
            "fromMinutes = $fromMinutes, toMinutes = $toMinutes"
      }
    }
  }

  interface SelectionListener {
    fun onSelectionsChanged(selections: List<Selection>)

    fun onSelectionClicked(selection: Selection)
  }

  interface IntersectionStrategy {
    /** Resolves two overlapping selections into the selections that replace them. */
    fun resolveIntersection(first: Selection, second: Selection): List<Selection>

    /** Resolves two touching selections; a null second value means they were joined into one. */
    fun resolveAdjacency(first: Selection, second: Selection): Pair<Selection, Selection?>
  }

  companion object {
    /**
     * 24*60 = 1440. It is the upper bound checked by frameSelection and the divisor in minuteToX.
     */
    private const val dayDuration =                 24*60                       // minutes

  }

  /**
   * Moves the bar down when labels sit on top and adds to the measured height, so both the bounds
   * and the layout are redone.
   */
  var timeMarksGap: Int = 0
    set(value) {
      field = value
      updateBarBounds(width)
      requestLayout()
      invalidate()
    }

  /**
   * Only shifts where labels are drawn, so a redraw is enough.
   */
  var timeMarksHorizontalPadding: Int = 0
    set(value) {
      field = value
      invalidate()
    }

  var selectionHeight: Int = 0
    set(value) {
      field = value
      updateBarBounds(width)
      requestLayout()
      invalidate()
    }

  var barHeight: Int = 0
    set(value) {
      field = value
      updateBarBounds(width)
      requestLayout()
      invalidate()
    }

  /**
   * Only the clip path depends on the radius; barRect stays as it is.
   */
  var barCornerRadius: Float = 0f
    set(value) {
      field = value
      updateBarPath()
      invalidate()
    }

  /**
   * Each end must lie in 0..1440 or the setter throws; null hides the frame.
   */
  var frameSelection: Pair<Int, Int>? = null
    set(value) {
      if (value != null) {
        require(value.first >= 0 && value.second >= 0) { "unexpected negative values" }
        require(value.first <= dayDuration && value.second <= dayDuration) {
          "widget is minute-based, $dayDuration is max value, now = $value"
        }
      }
      field = value
      invalidate()
    }

  private val selectionPath = Path()
  private val barPath = Path()

  /**
   * Filled only by addSelectionListener and notified in the order the listeners were added.
   */
  private val listeners = mutableListOf<SelectionListener>()

  var dateDisplayMode: DateDisplayMode = DateDisplayMode.AT_TOP
    set(value) {
      field = value
      updateBarBounds(width)
      requestLayout()
      invalidate()
    }

  /**
   * The first and last labels are always drawn at the bar's ends; the middle ones are placed by
   * halving the space between them.
   */
  private val timeMarkLabels = listOf("00:00", "06:00", "12:00", "18:00", "23:59")
  private val timeMarksPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)

  private val selectionBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
    it.style = Paint.Style.STROKE
  }

  private val barRect = RectF(0f, 0f, 0f, 0f)
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.style = Paint.Style.FILL }

  var intersectionStrategy: IntersectionStrategy = TimeFrameSplitter()

  /**
   * Every assignment, even of an equal list, notifies all listeners and redraws, so addSelection
   * assigns only once, at the end.
   */
  private var selections: List<Selection> = emptyList()
    set(value) {
      field = value
      for (listener in listeners) {
        listener.onSelectionsChanged(value)
      }
      invalidate()
    }

  var selectionBorderColor: Int
    get() = selectionBorderPaint.color
    set(value) {
      selectionBorderPaint.color = value
      invalidate()
    }

  /**
   * Stored as the paint's float stroke width, so the getter truncates. The bar is inset by this
   * width on both sides.
   */
  var selectionBorderWidth: Int
    get() = selectionBorderPaint.strokeWidth.toInt()
    set(value) {
      selectionBorderPaint.strokeWidth = value.toFloat()
      updateBarBounds(width)
      invalidate()
    }

  var timeMarksTextColor: Int
    get() = timeMarksPaint.color
    set(value) {
      timeMarksPaint.color = value
      invalidate()
    }

  var timeMarksTextSize: Float
    get() = timeMarksPaint.textSize
    set(value) {
      timeMarksPaint.textSize = value
      updateBarBounds(width)
      requestLayout()
      invalidate()
    }

  private val barStartX: Float
    get() = barRect.left

  private val barEndX: Float
    get() = barRect.right

  private val barStartY: Float
    get() = barRect.top

  private val barEndY: Float
    get() = barRect.bottom

  /**
   * During construction width is still 0, so the setters below build a zero-width bar until
   * onSizeChanged supplies the real width. The time marks position attribute must be an index from
   * 0 to 2, or the values() lookup throws.
   */
  init {
    val attributes = context.obtainStyledAttributes(
      attrs, R.styleable.TimeFrameView, defStyleAttr, defStyleRes)
    isEnabled = attributes.getBoolean(R.styleable.TimeFrameView_android_enabled, isEnabled)
    val displayModeIndex = attributes.getInteger(
        R.styleable.TimeFrameView_tfViewTimeMarksPosition, dateDisplayMode.ordinal)
    dateDisplayMode = DateDisplayMode.values()[displayModeIndex]
    timeMarksTextColor = attributes.getColorOrDefault(
        context, R.styleable.TimeFrameView_tfViewTimeMarksTextColor, Color.BLACK)
    timeMarksTextSize = attributes.getDimension(
        R.styleable.TimeFrameView_tfViewTimeMarksTextSize, timeMarksTextSize)
    timeMarksGap = attributes.getDimensionPixelOffset(
        R.styleable.TimeFrameView_tfViewTimeMarksGap, timeMarksGap)
    timeMarksHorizontalPadding = attributes.getDimensionPixelOffset(
        R.styleable.TimeFrameView_tfViewTimeMarksHorizontalPadding, timeMarksHorizontalPadding)
    selectionBorderColor = attributes.getColorOrDefault(
        context, R.styleable.TimeFrameView_tfViewSelectionBorderColor, Color.YELLOW)
    selectionBorderWidth = attributes.getDimensionPixelSize(
        R.styleable.TimeFrameView_tfViewSelectionBorderWidth, selectionBorderWidth)
    selectionHeight = attributes.getDimensionPixelSize(
        R.styleable.TimeFrameView_tfViewSelectionHeight, selectionHeight)
    barHeight = attributes.getDimensionPixelSize(
        R.styleable.TimeFrameView_tfViewBarHeight, barHeight)
    barCornerRadius = attributes.getDimension(
        R.styleable.TimeFrameView_tfViewBarCornerRadius, barCornerRadius)
    attributes.recycle()

    // In the layout editor a full-day grey span is shown as a preview.
    if (isInEditMode) {
      addSelection(Selection(Color.LTGRAY, 0, dayDuration))
    }
  }

  /**
   * Adds [selection], sorting the selections by start and resolving overlapping or touching
   * neighbours through [intersectionStrategy].
   */
  fun addSelection(selection: Selection) {
    // Works on a copy sorted by start, so only neighbouring pairs need checking.
    val list = selections.toMutableList()
    list.add(selection)
    list.sortBy { it.fromMinutes }
    var i = 0
    // The list always holds at least the new element, so lastIndex is never -1 on entry.
    while (i != list.lastIndex) {
      var first = list[i]
      var second = list[i + 1]
      // the newly added selection is always passed to the strategy first
      if (second === selection) {
        second = first
        first = selection
      }
      // An overlap replaces both entries with the strategy's result at position i. Stepping back
      // one rechecks the earlier pair, since the result may now overlap it.
      if (first.intersects(second)) {
        val resolved = intersectionStrategy.resolveIntersection(first, second)
        list.removeAt(i)
        list.removeAt(i)
        list.addAll(i, resolved)
        if (i != 0) {
          i--
        }
        continue
      }
      // Example: existing [0,60] plus new [60,120] sort to [0,60],[60,120]. After the swap first
      // is [60,120], and its start equals the other's end, so the strategy decides whether to join
      // them.
      if (first.isAdjacent(second)) {
        val (newFirst, newSecond) = intersectionStrategy.resolveAdjacency(first, second)
        // If the strategy returns both unchanged, the pair is left alone and i advances; otherwise
        // the same index is checked again without stepping back.
        if (newFirst != first || newSecond != second) {
          list.removeAt(i)
          list.removeAt(i)
          list.add(i, newFirst)
          if (newSecond != null) {
            // Because first may be the new selection taken from the right-hand slot, newSecond
            // goes before newFirst when it starts earlier, which keeps the list sorted by start.
            list.add(if (newSecond.fromMinutes < newFirst.fromMinutes) i else i + 1, newSecond)
          }
          continue
        }
      }
      i++
    }
    selections = list.toList()
  }

  fun addSelectionListener(selectionListener: SelectionListener) {
    listeners.add(selectionListener)
  }

  /**
   * Selections are drawn over the labels and the frame is drawn last, so its border sits on top.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawTimeMarks(canvas)
    drawSelections(canvas)
    drawFrameSelection(canvas)
  }

  /**
   * Width is always the offered size; height is computed unless the mode is EXACTLY. Example: bar
   * 20, selection 30 and padding 4 plus 4 give 38. Labels with spacing 16 and a gap of 8 raise it
   * to 62, which is cut to 50 under AT_MOST 50.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
    var height = View.MeasureSpec.getSize(heightMeasureSpec)
    val width = View.MeasureSpec.getSize(widthMeasureSpec)
    if (heightMode != View.MeasureSpec.EXACTLY) {
      var desiredHeight = maxOf(barHeight, selectionHeight) + paddingTop + paddingBottom
      if (dateDisplayMode != DateDisplayMode.NO_DISPLAY) {
        desiredHeight += timeMarksPaint.fontSpacing.toInt() + timeMarksGap
      }
      height = if (heightMode == View.MeasureSpec.AT_MOST) {
        desiredHeight.coerceAtMost(height)
      } else {
        desiredHeight
      }
    }
    setMeasuredDimension(width, height)
  }

  /**
   * This is the first point where the real width is known, so it replaces the bar bounds built
   * during construction.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updateBarBounds(w)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!isEnabled) {
      return false
    }
    return when (event.action) {
      // Claiming the down event when listeners exist keeps the gesture's up event coming to this
      // view.
      MotionEvent.ACTION_DOWN -> super.onTouchEvent(event) || listeners.isNotEmpty()
      MotionEvent.ACTION_UP -> {
        val touchX = event.x
        val touchY = event.y
        // Only releases inside the bar rectangle are hit-tested. The first selection whose x range
        // holds the touch wins, so listeners see at most one selection per tap.
        if (barRect.contains(touchX, touchY)) {
          val clicked = selections.firstOrNull {
            (minuteToX(it.fromMinutes)..minuteToX(it.toMinutes)).contains(touchX)
          }
          if (clicked != null) {
            for (listener in listeners) {
              listener.onSelectionClicked(clicked)
            }
            performClick()
            return true
          }
        }
        // A release that hits no selection falls back to the default View handling.
        super.onTouchEvent(event)
      }
      else -> super.onTouchEvent(event)
    }
  }

  private fun drawSelections(canvas: Canvas) {
    for (selection in selections) {
      // The same path object is reset and reused for each span.
      selectionPath.reset()
      selectionPath.addRect(minuteToX(selection.fromMinutes), barStartY,
          minuteToX(selection.toMinutes), barEndY, Path.Direction.CW)
      // clip the selection to the rounded bar
      selectionPath.op(barPath, Path.Op.INTERSECT)
      paint.color = selection.color
      canvas.drawPath(selectionPath, paint)
    }
  }

  /**
   * Example: selection 30, bar 20 and border 4 give a half border of 2 and an outset of 5-2=3. The
   * stroke is centred on the rectangle, so it reaches 5 px past the bar and fills the full
   * selection height. Horizontally the rectangle is widened by half the border, so the stroke's
   * inner edge lands on the minute positions.
   */
  private fun drawFrameSelection(canvas: Canvas) {
    val (fromMinutes, toMinutes) = frameSelection ?: return
    val halfBorderWidth = selectionBorderWidth / 2f
    val verticalOutset = (selectionHeight - barHeight) / 2f - halfBorderWidth
    canvas.drawRect(minuteToX(fromMinutes) - halfBorderWidth, barStartY - verticalOutset,
        minuteToX(toMinutes) + halfBorderWidth, barEndY + verticalOutset, selectionBorderPaint)
  }

  private fun drawTimeMarks(canvas: Canvas) {
    val mode = dateDisplayMode
    if (mode == DateDisplayMode.NO_DISPLAY) {
      return
    }
    // ascent is negative, so subtracting it puts the top of the text at paddingTop. In BY_BOTTOM
    // the text starts one gap below the taller of the bar and the selection.
    val timeMarksBaseline = if (mode == DateDisplayMode.AT_TOP) {
      paddingTop - timeMarksPaint.ascent()
    } else {
      paddingTop + maxOf(barHeight, selectionHeight) + timeMarksGap - timeMarksPaint.ascent()
    }
    // Labels span the bar, inset by the horizontal padding on both sides.
    val left = barStartX + timeMarksHorizontalPadding
    val right = barEndX - timeMarksHorizontalPadding
    val lastIndex = timeMarkLabels.lastIndex
    // always draw mark for start of the day
    canvas.drawText(timeMarkLabels[0], left, timeMarksBaseline, timeMarksPaint)
    val leftLimit = left + timeMarksPaint.measureText(timeMarkLabels[0])
    // always draw mark for end of the day
    val rightLimit = right - timeMarksPaint.measureText(timeMarkLabels[lastIndex])
    canvas.drawText(timeMarkLabels[lastIndex], rightLimit, timeMarksBaseline, timeMarksPaint)
    // The middle labels are placed between the end of the first label and the start of the last.
    drawTimeMarkLabels(canvas, timeMarksBaseline, 0, lastIndex, leftLimit, rightLimit)
  }

  private fun drawTimeMarkLabels(canvas: Canvas, baseline: Float, leftIndex: Int, rightIndex: Int,
      leftLimit: Float, rightLimit: Float) {
    // Recursive halving: with five labels the first call draws index 2 centred between the limits,
    // then index 1 and index 3 in each half. Pairs such as 0 and 1 have no index strictly between
    // them, so the recursion stops there. Labels are centred in the remaining space rather than at
    // their minute positions, and they are drawn whether or not they fit.
    val middleIndex = (leftIndex + rightIndex) / 2
    if (middleIndex != leftIndex && middleIndex != rightIndex) {
      val labelWidth = timeMarksPaint.measureText(timeMarkLabels[middleIndex])
      val center = (leftLimit + rightLimit) / 2
      val halfLabelWidth = labelWidth / 2
      val leftOffset = center - halfLabelWidth
      canvas.drawText(timeMarkLabels[middleIndex], leftOffset, baseline, timeMarksPaint)
      drawTimeMarkLabels(canvas, baseline, leftIndex, middleIndex,
          leftLimit, leftOffset)
      drawTimeMarkLabels(canvas, baseline, middleIndex, rightIndex,
          center + halfLabelWidth, rightLimit)
    }
  }

  /**
   * True when this span covers the other, or when either of its ends lies strictly inside the
   * other. Example: [0,100] against [50,150] matches the third test, since 100 lies between 50 and
   * 150. Spans that only touch at an end do not match, which leaves them to isAdjacent.
   */
  private fun Selection.intersects(second: Selection): Boolean =
      fromMinutes <= second.fromMinutes && toMinutes >= second.toMinutes ||
          fromMinutes > second.fromMinutes && fromMinutes < second.toMinutes ||
          toMinutes > second.fromMinutes && toMinutes < second.toMinutes

  /**
   * True when either span's end equals the other's start, in either order.
   */
  private fun Selection.isAdjacent(withSelection: Selection): Boolean =
      toMinutes == withSelection.fromMinutes || fromMinutes == withSelection.toMinutes

  /**
   * The bar is inset by the padding plus the border width so the frame's stroke stays inside the
   * view, and it is centred vertically in the taller selection band. Example: padding 4, selection
   * 30 and bar 20 give top 9 and bottom 29. With labels on top, a font spacing of 16 and a gap of
   * 8 move the bar to 33..53.
   */
  private fun updateBarBounds(width: Int) {
    val left = paddingLeft + selectionBorderWidth
    val right = width - paddingRight - selectionBorderWidth
    var top = paddingTop + ((selectionHeight - barHeight) / 2f).coerceAtLeast(0f)
    if (dateDisplayMode == DateDisplayMode.AT_TOP) {
      top += (timeMarksPaint.fontSpacing.toInt() + timeMarksGap).toFloat()
    }
    val bottom = barHeight + top
    barRect.set(left.toFloat(), top, right.toFloat(), bottom)
    updateBarPath()
  }

  /**
   * Must run after every change to barRect, since selections are clipped to this path.
   */
  private fun updateBarPath() {
    barPath.reset()
    barPath.addRoundRect(barRect, barCornerRadius, barCornerRadius, Path.Direction.CW)
  }

  /**
   * Maps minutes linearly across barRect. With the bar from 100 to 1540, minute 720 gives 100 +
   * 1440*720/1440 = 820.
   */
  private fun minuteToX(minute: Int): Float =
      barStartX + (barEndX - barStartX) * minute / dayDuration
}
