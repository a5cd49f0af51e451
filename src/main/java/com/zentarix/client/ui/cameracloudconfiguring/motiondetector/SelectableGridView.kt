/*
 * Lets the user edit a grid of on/off cells (a MotionDetectorZone) by tapping single cells or
 * dragging out rectangles. A touch stores a start and end cell plus paintValue, the opposite of
 * the start cell's value. onDraw first draws the set cells outside the drag rectangle, then every
 * cell inside it in highlight colours. On release, the single cell is toggled or the whole
 * rectangle is filled with paintValue. setGrid saves a string snapshot of the zone, and isActive
 * reports whether the current zone differs from it.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.ext.requireColorStateList
import com.zentarix.client.AttrRes
import com.zentarix.client.PluralsIds
import com.zentarix.client.widget.ActionAvailability
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZone
import kotlin.math.max
import kotlin.math.min

class SelectableGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = PluralsIds.selectableGridViewStyle
) : View(context, attrs, defStyleAttr, defStyleRes), ActionAvailability {

    companion object {
        /**
         * Each ColorStateList is queried with these two state sets to get the highlight colours
         * for drag rectangles that turn cells on (unchecked) or off (checked).
         */
        private val PRESSED_UNCHECKED_STATES = intArrayOf(
            android.R.attr.state_pressed,
            -android.R.attr.state_checked
        )
        private val PRESSED_CHECKED_STATES = intArrayOf(
            android.R.attr.state_pressed,
            android.R.attr.state_checked
        )

        /**
         * Shared by press, cancel and release: a press starts a one-cell selection and the other
         * two clear it. The point comes from pointAt, which clamps it into the grid.
         */
        private fun updateSelection(point: Point, view: SelectableGridView, isPressed: Boolean) {
            view.selectionStart = if (isPressed) point else null
            view.selectionEnd = view.selectionStart
            // If the start cell is set, the drag clears cells; if it is clear, the drag sets them.
            view.paintValue = !view.zone.get(point.x, point.y)
            view.invalidate()
        }
    }
    /**
     * Resolved from the colour lists by setCellStrokeColor and setCellFillColor. They stay 0 until
     * those run, because init calls them only when the attribute is present.
     */
    private var strokeColor: Int = 0

    private var strokePressedColor: Int = 0

    private var strokeCheckedColor: Int = 0

    private var fillColor: Int = 0

    private var fillPressedColor: Int = 0

    private var fillCheckedColor: Int = 0

    /**
     * Kept in strokePaint itself, so reading it truncates a fractional width to an Int.
     */
    var cellStrokeWidth: Int
        get() = strokePaint.strokeWidth.toInt()
        set(value) {
            strokePaint.strokeWidth = value.toFloat()
            invalidate()
        }

    /**
     * The zone as a string, taken by setGrid. It stays null until setGrid runs.
     */
    private var gridSnapshot: String? = null

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var paintValue: Boolean = false
    private var selectionStart: Point? = null
    private var selectionEnd: Point? = null
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val cellRect = RectF()
    private val selectionBounds = Rect()
    /**
     * Replaces the zone without taking a snapshot or calling invalidate.
     */
    var data: MotionDetectorZone
        get() {
            return zone
        }
        set(value) {
            zone = value
        }
    /**
     * A 1x1 grid with one cleared cell, so drawing and touch handling have cells to work with
     * before setGrid is called.
     */
    private var zone: MotionDetectorZone = MotionDetectorZone(1, 1, arrayOf(false))

    init {
        // The attributes are released in the finally block even if reading a colour throws.
        val ta = context.obtainStyledAttributes(attrs, AttrRes.selectableGridView, defStyleAttr, defStyleRes)
        try {
            isEnabled = ta.getBoolean(AttrRes.selectableGridViewEnabled, isEnabled)
            if (ta.hasValue(AttrRes.selectableGridViewCellFillColor)) {
                setCellFillColor(ta.requireColorStateList(context, AttrRes.selectableGridViewCellFillColor))
            }
            if (ta.hasValue(AttrRes.selectableGridViewCellStrokeColor)) {
                setCellStrokeColor(ta.requireColorStateList(context, AttrRes.selectableGridViewCellStrokeColor))
            }
            // The fallback is the current stroke width, so a missing attribute keeps the Paint's
            // existing value.
            cellStrokeWidth = ta.getDimensionPixelOffset(AttrRes.selectableGridViewCellStrokeWidth, cellStrokeWidth)
        }
        finally {
            ta.recycle()
        }
    }

    /**
     * One pass draws only the cells outside the selection that are set. The other pass draws every
     * cell inside the selection, whatever its value. cellRect must already have its cell width and
     * height, which onDraw sets.
     */
    private fun drawCells(canvas: Canvas, selectionBounds: Rect?, state: Boolean) {
        var drawFlag: Boolean?
        cellRect.offsetTo(0F, 0F)
        for (row in 0 until zone.rowsCount) {
            cellRect.offsetTo(0F, row * cellRect.height())
            for (column in 0 until zone.columnsCount) {
                // The rectangle passed in is already widened by one, so Rect.contains, which
                // excludes the right and bottom edges, includes the last selected column and row.
                drawFlag = selectionBounds?.contains(column, row)
                if (state) {
                    if (drawFlag == true) {
                        drawCell(canvas, cellRect, state = true)
                    }
                }
                else if (drawFlag != true && zone.get(column, row)) {
                    drawCell(canvas, cellRect, state = false)
                }
                // Steps one cell width to the right. The next row's offsetTo resets x to 0.
                cellRect.offset(cellRect.width(), 0F)
            }
        }
    }

    private fun drawCell(canvas: Canvas, rect: RectF, state: Boolean) {
        when {
            state -> {
                when {
                    // paintValue true means the drag will set cells, so the pressed colours are
                    // used; otherwise the checked colours are used.
                    paintValue -> {
                        fillPaint.color = fillPressedColor
                        strokePaint.color = strokePressedColor
                    }
                    else -> {
                        fillPaint.color = fillCheckedColor
                        strokePaint.color = strokeCheckedColor
                    }
                }
            }
            else -> {
                fillPaint.color = fillColor
                strokePaint.color = strokeColor
            }
        }
        canvas.drawRect(rect, fillPaint)
        canvas.drawRect(rect, strokePaint)
    }

    /**
     * Scales the touch position to a cell index and clamps it. For example, with width 300 and 10
     * columns, x = 295 gives 9 and x = 300 gives 10, which is clamped to 9. Touches dragged past
     * the edges therefore land on border cells.
     */
    private fun pointAt(x: Float, y: Float): Point {
        return Point(
            (x / width * zone.columnsCount).toInt().clampTo(0 until zone.columnsCount),
            ((y / height) * zone.rowsCount).toInt().clampTo(0 until zone.rowsCount)
        )
    }

    // Unlike coerceIn, does not throw on an empty range.
    private fun Int.clampTo(range: IntRange): Int {
        return min(max(range.first, this), range.last)
    }

    /**
     * Fills the reused selectionBounds with inclusive corner cells sorted so left ≤ right and top
     * ≤ bottom. The result is null when no drag is active.
     */
    private fun getSelectionRect(): Rect? {
        val start = selectionStart
        val end = selectionEnd
        var rect: Rect? = null
        if (start != null && end != null) {
            rect = selectionBounds.apply {
                left = min(start.x, end.x)
                top = min(start.y, end.y)
                right = max(start.x, end.x)
                bottom = max(start.y, end.y)
            }
        }
        return rect
    }

    /**
     * The snapshot is left unchanged, so clearing a grid that had set cells makes isActive true.
     */
    fun clearCells() {
        for (row in 0 until zone.rowsCount) {
            for (column in 0 until zone.columnsCount) {
                zone.set(column, row, false)
            }
        }
        invalidate()
    }

    private fun toggleCell(p: Point): Boolean {
        if (!zone.isValid(p.x, p.y)) {
            return false
        }
        val value = !zone.get(p.x, p.y)
        setCell(p.x, p.y, value)
        return value
    }

    /**
     * True only when the view is enabled and the zone no longer matches the snapshot from setGrid.
     */
    override fun isActive(): Boolean =
        when {
            !isEnabled -> false
            else -> zone.convertToString() != gridSnapshot
        }

    fun setCell(column: Int, row: Int, value: Boolean) {
        if (!zone.isValid(column, row)) {
            return
        }

        zone.set(column, row, value)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        cellRect.offsetTo(0F, 0F)
        // Every cell has the same size, which is the view size divided by the column and row
        // counts.
        cellRect.right = width / zone.columnsCount.toFloat()
        cellRect.bottom = height / zone.rowsCount.toFloat()
        // selectionBounds is refilled by each getSelectionRect call, so widening it here does not
        // leak into onTouchEvent.
        val selectionRect = getSelectionRect()?.apply {
            right++
            bottom++
        }

        // Set cells outside the selection first, then the selection on top.
        drawCells(canvas, selectionRect, false)
        drawCells(canvas, selectionRect, true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        val action = event.action
        val pressed = pointAt(event.x, event.y)
        when (action) {
            MotionEvent.ACTION_DOWN -> updateSelection(pressed, this, true)
            MotionEvent.ACTION_MOVE -> {
                val current = selectionEnd
                // Redraws only when the finger enters a different cell during an active drag.
                if (current != null && pressed != current) {
                    selectionEnd = pressed
                    invalidate()
                }
            }
            MotionEvent.ACTION_CANCEL -> updateSelection(pressed, this, false)
            MotionEvent.ACTION_UP -> {
                // A tap, or a drag that ends on its start cell, toggles just that cell. This gives
                // the same result as painting it with paintValue.
                if (pressed == selectionStart) {
                    toggleCell(pressed)
                }
                else {
                    // Bounds are inclusive here. For example, a drag from (1,1) to (3,2) writes
                    // paintValue into 3 columns × 2 rows.
                    getSelectionRect()?.run {
                        (top..bottom).forEach { row ->
                            (left..right).forEach { column ->
                                if (zone.isValid(column, row)) {
                                    zone.set(column, row, paintValue)
                                }
                            }
                        }
                    }
                }
                // Clears the selection and triggers the redraw that shows the committed cells.
                updateSelection(pressed, this, false)
            }
        }
        return true
    }

    /**
     * The default colour is used for set cells outside a drag, and the two state colours for cells
     * inside a drag. Each state lookup falls back to the default colour.
     */
    fun setCellFillColor(
        cellFillColor: ColorStateList
    ) {
        fillColor = cellFillColor.defaultColor
        fillPressedColor = cellFillColor.getColorForState(PRESSED_UNCHECKED_STATES, fillColor)
        fillCheckedColor = cellFillColor.getColorForState(PRESSED_CHECKED_STATES, fillColor)
        invalidate()
    }

    fun setCellStrokeColor(cellStrokeColor: ColorStateList) {
        strokeColor = cellStrokeColor.defaultColor
        strokePressedColor = cellStrokeColor.getColorForState(PRESSED_UNCHECKED_STATES, strokeColor)
        strokeCheckedColor = cellStrokeColor.getColorForState(PRESSED_CHECKED_STATES, strokeColor)
        invalidate()
    }

    /**
     * The snapshot is taken before the zone is stored, so a newly set grid counts as unchanged for
     * isActive.
     */
    fun setGrid(gridZone: MotionDetectorZone) {
        gridSnapshot = gridZone.convertToString()
        zone = gridZone
        invalidate()
    }

    /**
     * The grid is built with the two-argument MotionDetectorZone constructor and goes through
     * setGrid, so its snapshot is taken and isActive starts false.
     */
    fun setGridSize(rowsCount: Int, columnsCount: Int) {
        setGrid(
            MotionDetectorZone(
                rowsCount,
                columnsCount
            )
        )
    }
}
