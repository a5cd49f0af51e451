/*
 * Draws a rectangular selection over its own area that snaps to a grid. The user moves it by
 * dragging inside it, or resizes it by dragging near a corner. Positions are kept as fractions of
 * the view size in two pairs: startPoint/endPoint follow the finger, and snappedStart/snappedEnd
 * hold the result aligned to a 12-by-8 grid, which is what gets drawn and what the getApi getters
 * report as cell indices. Touches pass through a GestureDetector into GestureHandler, which turns
 * them into pixel deltas for the anonymous SelectionListener. That listener updates the points,
 * clamps or normalizes and snaps them, then rebuilds the pixel rectangles with updateRects and
 * invalidates.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import app.ext.TypedArrayExtKt;
import com.zentarix.client.AttrRes;
import com.zentarix.client.R;

public class MotionAreaSelection extends View {

	/**
	 * Grid cell size as a fraction of the view, 12 columns by 8 rows; also the minimum selection
	 * width and height.
	 */
	public final float minWidthFraction = 1f/12;
	public final float minHeightFraction = 1f/8;
	/**
	 * Half a cell, which normalizeSelection uses as the threshold for a collapsed width or height.
	 */
	private final float halfMinWidthFraction = minWidthFraction/2;
	private final float halfMinHeightFraction = minHeightFraction/2;
	private final float maxFractionX = 1f;
	private final float maxFractionY = 1f;
	
	/**
	 * Pixel rectangles rebuilt by updateRects from the snapped fractions; onDraw only paints them.
	 */
	private Rect selectionRect;
	private Rect dimTop, dimRight, dimLeft, dimBottom;
	private Rect topLeftCornerH, topLeftCornerV;
	private Rect topRightCornerH, topRightCornerV;
	private Rect bottomRightCornerH, bottomRightCornerV;
	private Rect bottomLeftCornerH, bottomLeftCornerV;
	private int viewWidth, viewHeight;
	private int cornerSize, cornerThickness;
	/**
	 * Unsnapped selection corners in fractions of the view: start is the top-left, end the
	 * bottom-right.
	 */
	private PointF startPoint;
	private PointF endPoint;
	/**
	 * Grid-aligned copy of the corners, derived from startPoint/endPoint by normalizeSelection or
	 * snapSelection.
	 */
	private PointF snappedStart;
	private PointF snappedEnd;
	
	private GestureDetector gestureDetector;
	private SelectionListener selectionListener;
	
	private Paint borderPaint;
	private Paint cornerPaint;
	private Paint dimPaint;
	
	private boolean showCorners = true;

	/**
	 * Converts the snapped left edge to a column index; Math.round absorbs float error, so 5/12
	 * stored as 0.41666 gives 5.
	 */
	public int getApiX1() {
		return Math.round(snappedStart.x / minWidthFraction);
	}

	public int getApiX2() {
		return Math.round(snappedEnd.x / minWidthFraction);
	}

	/**
	 * Row index of the snapped top edge, so 3/8 gives 3; getApiY2 reports the bottom edge in the
	 * same 0..8 range.
	 */
	public int getApiY1() {
		return Math.round(snappedStart.y / minHeightFraction);
	}
	
	public int getApiY2() {
		return Math.round(snappedEnd.y/ minHeightFraction);
	}
	
	public int getBorderColor(){
		return borderPaint.getColor();
	}
	
	public int getBorderWidth(){
		return Math.round(borderPaint.getStrokeWidth());
	}
	
	public int getCornerColor(){
		return cornerPaint.getColor();
	}
	
	public int getCornerSize(){
		return cornerSize;
	}
	
	public int getCornerThickness() {
		return cornerThickness;
	}
	
	public int getDimColor(){
		return dimPaint.getColor();
	}
    
	public boolean getShowCorners(){
		return showCorners;
	}
	
    public MotionAreaSelection(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
	}

	public MotionAreaSelection(Context context, AttributeSet attrs,
			int defStyleAttr) {
		// Falls back to the MotionAreaSelectionStyleI style resource when no default style is
		// passed.
		this(context, attrs, defStyleAttr, R.style.MotionAreaSelectionStyleI);
	}

	public MotionAreaSelection(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Рисуем границу выделения.
	 * 
	 * @param canvas
	 *            Холст для отрисовки.
	 */
	private void drawBorder(Canvas canvas) {
		canvas.drawRect(selectionRect, borderPaint);
	}
	
	/**
	 * Рисуем углы для меток экранных координат.
	 * @param canvas Холст для отрисовки.
	 */
	private void drawCorners(Canvas canvas) {
		canvas.drawRect(this.topLeftCornerH, cornerPaint);
		canvas.drawRect(this.topLeftCornerV, cornerPaint);
		canvas.drawRect(this.topRightCornerH, cornerPaint);
		canvas.drawRect(this.topRightCornerV, cornerPaint);
		canvas.drawRect(this.bottomRightCornerH, cornerPaint);
		canvas.drawRect(this.bottomRightCornerV, cornerPaint);
		canvas.drawRect(this.bottomLeftCornerH, cornerPaint);
		canvas.drawRect(this.bottomLeftCornerV, cornerPaint);
	}
	
	/**
	 * Рисуем тень вокруг рамки выделения.
	 * @param canvas Холст, на котором рисуем тень.
	 */
	private void drawDimMask(Canvas canvas){
		canvas.drawRect(dimTop, this.dimPaint);
		canvas.drawRect(dimLeft, this.dimPaint);
		canvas.drawRect(dimBottom, this.dimPaint);
		canvas.drawRect(dimRight, this.dimPaint);
	}

	/**
	 * Only the styles are set here; colors and stroke width come from the styled attributes
	 * applied in initialize.
	 */
	private void createPaints() {
		// рисуем рамку выделения
		this.borderPaint = new Paint();
		this.borderPaint.setStyle(Paint.Style.STROKE);
		
		// рисуем тень вокруг рамки выделения
		this.dimPaint = new Paint();
		this.dimPaint.setStyle(Paint.Style.FILL);
		
		// рисуем углы меток координат
		this.cornerPaint = new Paint();
		this.cornerPaint.setStyle(Paint.Style.FILL);		
	}

	private void initialize(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		
		// The paints must exist before the attribute setters below call setColor and
		// setStrokeWidth on them.
		createPaints();
		
		this.startPoint = new PointF();
		this.endPoint = new PointF();
		this.snappedStart = new PointF();
		this.snappedEnd = new PointF();
		
		// Every rectangle is allocated before the setters run, because setCornerSize,
		// setCornerThickness and setShowCorners call updateRects.
		this.selectionRect = new Rect();
		
		this.dimTop = new Rect();
		this.dimRight = new Rect();
		this.dimLeft = new Rect();
		this.dimBottom = new Rect();
		
		this.topLeftCornerH = new Rect();
		this.topLeftCornerV = new Rect();
		this.topRightCornerH = new Rect();
		this.topRightCornerV = new Rect();
		this.bottomRightCornerH = new Rect();
		this.bottomRightCornerV = new Rect();
		this.bottomLeftCornerH = new Rect();
		this.bottomLeftCornerV = new Rect();

		// The initial selection is the single top-left cell, (0,0) to (1/12,1/8), in both the raw
		// and the snapped pair.
		startPoint.set(0, 0);
		endPoint.set(1.0f / 12, 1.0f / 8);

		this.snappedStart.set(0, 0);
		this.snappedEnd.set(1.0f / 12, 1.0f / 8);
		
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
				AttrRes.motionAreaSelectionAttrs, defStyleAttr, defStyleRes);

		try {
			// Each attribute falls back to the current value, so a missing attribute keeps the
			// paint or field default, such as a corner size of 0.
			setEnabled(styledAttributes.getBoolean(
					AttrRes.enabledAttr, isEnabled()));

			setDimColor(TypedArrayExtKt.getColorOrDefault(styledAttributes,
					context, AttrRes.dimColorAttr, Color.TRANSPARENT));

			setBorderColor(TypedArrayExtKt.getColorOrDefault(styledAttributes,
							context, AttrRes.borderColorAttr, android.graphics.Color.WHITE));

			setBorderWidth(styledAttributes.getDimensionPixelSize(
					AttrRes.borderWidthAttr,
					getBorderWidth()));
			
			setShowCorners(styledAttributes.getBoolean(AttrRes.showCornersAttr, getShowCorners()));
			
			setCornerColor(TypedArrayExtKt.getColorOrDefault(styledAttributes, context, AttrRes.cornerColorAttr, android.graphics.Color.WHITE));
			
			setCornerThickness(
					styledAttributes.getDimensionPixelSize(
							AttrRes.cornerThicknessAttr, 
							getCornerThickness()));
			
			setCornerSize(
					styledAttributes.getDimensionPixelSize(
							AttrRes.cornerSizeAttr, 
							getCornerSize()));
			
		} finally {
			// Recycled in finally so the TypedArray is released even if a setter throws.
			styledAttributes.recycle();
		}
		
		this.gestureDetector = new GestureDetector(context, new GestureHandler());
		
		// onTouchEvent dereferences this listener. Each of its drag callbacks converts pixel
		// deltas to fractions of the current view size.
		this.selectionListener = new SelectionListener() {
			
			final float left = 0.0f;
			final float top = 0.0f;
			final float right = 1.0f;
			final float bottom = 1.0f;
			
			final float minWidth = 1.0f / 12;
			final float minHeight = 1.0f / 8;
			
			public boolean dragging = false;

			public boolean active = false;
			public boolean cornering = false;
			public int corner = 0;
			
			// Order matters: after the bounds 0 and 1-minWidth, the last check keeps start at
			// least one cell left of end. For example, start 0.5 with end 0.55 becomes
			// 0.55-1/12≈0.467.
			private void clampStartX(){
				if (startPoint.x < left) {
					startPoint.x = left;
				}
				
				if (startPoint.x > right - minWidth) {
					startPoint.x = right - minWidth;
				}
				
				if (startPoint.x > endPoint.x - minWidth) {
					startPoint.x = endPoint.x - minWidth;
				}
			}

			private void clampStartY(){
				if (startPoint.y < top) {
					startPoint.y = top;
				}
				
				if (startPoint.y > bottom - minHeight) {
					startPoint.y = bottom - minHeight;
				}
				
				if (startPoint.y > endPoint.y - minHeight) {
					startPoint.y = endPoint.y - minHeight;
				}
			}

			// Mirror of clampStartX: end is held at least one cell right of start and never past
			// 1. The right bound runs last, so it wins over the start-relative minimum.
			private void clampEndX(){
				if (endPoint.x < left + minWidth) {
					endPoint.x = left + minWidth;
				}
				
				if (endPoint.x < startPoint.x + minWidth) {
					endPoint.x = startPoint.x + minWidth;
				}
				
				if (endPoint.x > right) {
					endPoint.x = right;
				}
			}
			
			// Same rules as clampEndX on the vertical axis, using minHeight.
			private void clampEndY(){
				if (endPoint.y < top + minHeight) {
					endPoint.y = top + minHeight;
				}
				
				if (endPoint.y < startPoint.y + minHeight) {
					endPoint.y = startPoint.y + minHeight;
				}
				
				if (endPoint.y > bottom) {
					endPoint.y = bottom;
				}
			}
			
			@Override
			public void onDragStart() {
				dragging = true;
				active = false;
				cornering = false;
			}

			@Override
			public void onDragEnd() {
				dragging = false;
				active = false;
				cornering = false;
				
				// Redraws after the gesture; the rectangles were already updated during the drag.
				invalidate();
			}

			@Override
			public void onDrag(float dX, float dY) {
				// Deltas arrive in pixels; dividing by the view size makes a 60 px move in a 600
				// px wide view a shift of 0.1.
				float fX = toFractionX(dX);
				float fY = toFractionY(dY);
				
				// при перемещении рамки, двигаем и начало и конец выделения
				startPoint.set(startPoint.x + fX, startPoint.y + fY);
				endPoint.set(endPoint.x + fX, endPoint.y + fY);
				
				// приклыпываем выделение, если оно меньше минимальных размеров, либо не помещается во вьюхе
				normalizeSelection();
				// обновляем прямоугольники выделения и тени
				updateRects();
				
				invalidate();
			}

			@Override
			public void onCornerPress(int selectedCorner) {
				// Records the corner GestureHandler.onDown picked (1 top-left, 2 top-right, 3
				// bottom-right, 4 bottom-left) for onCornerDrag to read.
				cornering = true;
				active = false;
				dragging = false;
				
				corner = selectedCorner;
			}

			@Override
			public void onCornerDrag(float dX, float dY) {
				float fX = toFractionX(dX);
				float fY = toFractionY(dY);
				
				// Each case moves only the coordinates of the grabbed corner and clamps just
				// those, so the opposite edges stay put. Corner 0 changes nothing but still snaps.
				switch(corner){
				// левый верхний угол
				case 1:
					startPoint.set(startPoint.x + fX, startPoint.y + fY);
					clampStartX();
					clampStartY();
					break;
					
				// правый верхний угол
				case 2:
					startPoint.set(startPoint.x, startPoint.y + fY);
					endPoint.set(endPoint.x + fX, endPoint.y);
					clampStartY();
					clampEndX();
					break;
					
				// правый нижний угол
				case 3:
					endPoint.set(endPoint.x + fX, endPoint.y + fY);
					clampEndX();
					clampEndY();
					break;
					
				// левый нижний угол
				case 4:
					startPoint.set(startPoint.x + fX, startPoint.y);
					endPoint.set(endPoint.x, endPoint.y + fY);
					clampStartX();
					clampEndY();
					break;
				}
				
				// Snapping floors each point to the grid. The clamps keep end at least one cell
				// past start, so in exact arithmetic the floored edges also stay at least one cell
				// apart.
				snapSelection(corner);
	
				updateRects();
				
				invalidate();
			}

			@Override
			public boolean isActive() {
				// Every callback sets active to false, so onTouchEvent always forwards events to
				// the gesture detector.
				return this.active;
			}
			
		};
	}
    
    /**
     * Нормализуем прямоугольник выделения.
     * Корректируем, если он вышел за границы вью,
     * и если начало вышло за конец, конец - за начало.
     */
    void normalizeSelection() {
    	// фиксируем ошибку для приведения к минимально/максимально-возможной прощади 
    	final double error = 0.01;
    	
    	float minWidth = minWidthFraction;
    	float minHeight = minHeightFraction;
    	float halfMinWidth = halfMinWidthFraction;
    	float halfMinHeight = halfMinHeightFraction;
    	float maxFractionX = 1f;
    	float maxFractionY = 1f;
    	
    	// Width and height before any correction. A pan leaves them unchanged, while a
    	// setSelection call can make them zero or negative.
    	float dX = endPoint.x - startPoint.x;
    	float dY = endPoint.y - startPoint.y;

    	/*
    	 * Проверяем ширину выделения. Если получилась меньше минимальной
    	 * или больше чем вьюха, корректируем относительно центра.
    	 */
    	if (dX < halfMinWidth) {
    		// A width under half a cell, including a negative one when end lies left of start,
    		// becomes 1/24: end = start+1/48, start = start-1/48.
    		endPoint.set(startPoint.x + halfMinWidth/2, endPoint.y);
    		startPoint.set(startPoint.x - halfMinWidth/2, startPoint.y);
    	}
    	else if (dX > maxFractionX) {
    		// не вылезет, так как ведем от центра в обе стороны
        	endPoint.set(startPoint.x + maxFractionX/2, endPoint.y);
        	// A width over 1 becomes exactly 1: end = old start+0.5 and start = old start-0.5,
        	// both computed from the unchanged start.
        	startPoint.set(startPoint.x - maxFractionX/2, startPoint.y);
		}
    	
    	/* 
    	 * Аналогично проверяем высоту выделения.   	 
    	 */
    	if (dY < halfMinHeight) {
    		// The same applies to height: under 1/16 becomes 1/16 spanning start±1/32, and over 1
    		// becomes exactly 1.
    		endPoint.set(endPoint.x, startPoint.y + halfMinHeight/2);
    		startPoint.set(startPoint.x, startPoint.y - halfMinHeight/2);
    	}
    	else if (dY > maxFractionY) {
    		endPoint.set(endPoint.x, startPoint.y + maxFractionY/2);
    		startPoint.set(startPoint.x, startPoint.y - maxFractionY/2);
    	}
    	
    	// Recomputed after the size fixes so the shifts below move the box without changing its
    	// size.
    	dX = endPoint.x - startPoint.x;
    	dY = endPoint.y - startPoint.y;
    	
    	// Проверяем, если начало (или конец) выходят за границу, то убираем смещение.
    	if (startPoint.x < 0) {
    		// Each edge outside [0,1] is pushed back and the opposite point moves by the same
    		// amount; start.x -0.1 with end.x 0.2 becomes 0 and 0.3.
    		startPoint.set(0, startPoint.y);
    		endPoint.set(startPoint.x + dX, endPoint.y);
    	}
    	
    	if (startPoint.y < 0) {
    		startPoint.set(startPoint.x, 0);
    		endPoint.set(endPoint.x, startPoint.y + dY);
    	}
    	
    	if (endPoint.x > 1f) {
    		endPoint.set(1f, endPoint.y);
    		startPoint.set(endPoint.x - dX, startPoint.y);
    	}
    	
    	if (endPoint.y > 1f) {
    		endPoint.set(endPoint.x, 1f);
    		startPoint.set(startPoint.x, endPoint.y - dY);
    	}
    	
    	// через сколько минимальных юнитов измерений можно приблизительно выразить наш прямоугольник
    	float minAreaWidth = (float)Math.floor((endPoint.x - startPoint.x + (float)(minWidth * error)) / minWidth);
    	float minAreaHeight = (float)Math.floor((endPoint.y - startPoint.y + (float)(minHeight * error)) / minHeight);
    	
    	// предполагаем, что area из-за положения конца рамки уже обрезана и исправлена. 
    	
    	// смотрим, насколько мы приблизительно правильно сфокусировались на начале и конце области
    	
    	float newFx2 = minWidth * minAreaWidth, newFy2 = minHeight * minAreaHeight;
    	// newFx2 and newFy2 start out as the snapped width and height and become the snapped end
    	// coordinates below.
    	float newFx1 = 0f, newFy1 = 0f;

    	// fx1
    	
    	if (endPoint.x > maxFractionX - error) {
    		// An end within 0.01 of the right edge anchors the box to that edge: with 3 cells,
    		// start becomes 1-3/12=0.75 and end becomes 1.
    		newFx1 = maxFractionX - newFx2;
    		if(newFx1 < 0){
    			newFx1 = 0;
    		}
    		newFx2 = maxFractionX;
    	}
    	else {
        	// Otherwise start is floored to its cell and the cell width is added; continuing the
        	// example, floor(0.2*12)=2, so start is 2/12 and end 5/12.
        	float minPosLeft = (float)Math.floor(startPoint.x / minWidth);
            newFx1 = minWidth * minPosLeft;
            if (newFx1 < 0) {
                newFx1 = 0;
            }
            newFx2 = newFx1 + newFx2;
            if(newFx2 > maxFractionX){
            	newFx2 = maxFractionX;
            }
		}
    	
        // fy1
        if (endPoint.y > maxFractionY - error) {
        	// The vertical axis uses the same edge anchoring and flooring, with rows of 1/8.
        	newFy1 = maxFractionY - newFy2;
        	if(newFy1 < 0){
        		newFy1 = 0;
        	}
        	newFy2 = maxFractionY;
		}
        else {
            float minPosTop = (float)Math.floor(startPoint.y / minHeight);
            newFy1 = minHeight * minPosTop;
            if (newFy1 < 0) {
                newFy1 = 0;
            }
            newFy2 = newFy1 + newFy2;
            if(newFy2 > maxFractionY){
            	newFy2 = maxFractionY;
            }
		}

        // вроде все правильно, но это некорректно, если случилось так, что целиком выделили начало или конец сетки.
        // надо номер вставлять в поле зрения, если начало/конец упирается в начало/конец поля зрения
        // смещаем на один минимальный юнит от конца/начала в сторону от конца/начала.
        if (newFx1 == newFx2) {
        	// Equal ends mean zero whole cells. The box grows by one cell leftward when start lies
        	// past the first cell, else rightward; 0..0 becomes 0..1/12.
        	if (newFx1 > minWidth){
        		newFx1 -= minWidth;
        	}
        	else if (newFx2 < maxFractionX - minWidth) {
				newFx2 += minWidth;
			}
		}
        
        if (newFy1 == newFy2) {
        	if (newFy1 > minHeight){
        		newFy1 -= minHeight;
        	}
        	else if (newFy2 < maxFractionY - minHeight) {
				newFy2 += minHeight;
			}
		}
        
        // Only the snapped pair is written; startPoint/endPoint keep their unsnapped, in-range
        // values for the next drag.
        snappedStart.x = newFx1;
        snappedStart.y = newFy1;
        snappedEnd.x = newFx2;
        snappedEnd.y = newFy2;
    }
    
    public void setSelection(int xA, int yA, int xB, int yB) {
    	// Arguments are grid indices: setSelection(2,1,5,4) gives start (2/12,1/8) and end
    	// (5/12,4/8), which normalizeSelection keeps as 3 columns by 3 rows.
    	this.startPoint.x = xA * minWidthFraction;
    	this.startPoint.y = yA * minHeightFraction;
    	this.endPoint.x = xB * minWidthFraction;
    	this.endPoint.y = yB * minHeightFraction;
    	normalizeSelection();
		updateRects();
		invalidate();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The dim mask is painted first so the border and corner marks draw over it.
		drawDimMask(canvas);
		drawBorder(canvas);
		
		if(showCorners){
			drawCorners(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The size is cached for the fraction and pixel conversions. Until this runs it is 0, and
		// updateRects maps the whole selection to pixel 0.
		this.viewWidth = w;
		this.viewHeight = h;

		updateRects();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false, so it does not take the gesture.
		if(!isEnabled()){
			return false;
		}
		
		int action = event.getAction();
		// Если не особо важно, что там, хватаем событие в любом случае.
		if (!selectionListener.isActive()) {
			this.gestureDetector.onTouchEvent(event);
		}
		
		// ACTION_UP ends any drag and redraws, even when no fling occurs.
		if (action == MotionEvent.ACTION_UP) {
			selectionListener.onDragEnd();
		}
		
		// Returning true claims ACTION_DOWN, which the view needs in order to receive the move and
		// up events that follow.
		return true;
	}

	private int toPixelX(float percentX) {
		// Rounds to the nearest pixel, so 5/12 of a 600 px wide view is 250.
		return Math.round(percentX * this.viewWidth);
	}
	
	private int toPixelY(float percentY) {
		return Math.round(percentY * this.viewHeight);
	}

	private float toFractionX(float px) {
		return px / this.viewWidth;
	}
	
	private float toFractionY(float py) {
		return py / this.viewHeight;
	}
	
	void updateRects() {
	    // Built from the snapped pair, so the drawn box always lies on grid lines.
	    int top = toPixelY(snappedStart.y);
	    int left = toPixelX(snappedStart.x);
	    int right = toPixelX(snappedEnd.x);
	    int bottom = toPixelY(snappedEnd.y);
		
		// рассчитываем рект выделения
		selectionRect.set(left, top, right, bottom);
		
		if(showCorners){
			// Each corner is an L of two bars inside the selection, one cornerThickness by
			// cornerSize and one cornerSize by cornerThickness, both anchored at that corner's
			// pixel.
			topLeftCornerH.set(left, top, left + cornerThickness, top + cornerSize);
			topLeftCornerV.set(left, top, left + cornerSize, top + cornerThickness);
			
			topRightCornerH.set(right - cornerSize, top, right, top + cornerThickness);
			topRightCornerV.set(right - cornerThickness, top, right, top + cornerSize);
			
			bottomRightCornerH.set(right - cornerSize, bottom - cornerThickness, right, bottom);
			bottomRightCornerV.set(right - cornerThickness, bottom - cornerSize, right, bottom);
			
			bottomLeftCornerH.set(left, bottom - cornerSize, left + cornerThickness, bottom);
			bottomLeftCornerV.set(left, bottom - cornerThickness, left + cornerSize, bottom);
		}
		
		// The four dim rectangles tile the area around the selection with a one-pixel gap at each
		// edge. dimTop is the full-height strip on the left and dimRight the strip on the right;
		// dimLeft is the band above and dimBottom the band below, both spanning dLeft to dRight.
		int deltaT = 1;
		int dLeft = left - deltaT;
		int dRight = right + deltaT;
		
		// прямоугольники для рисования тени
		dimTop.set(0, 0, dLeft, viewHeight); 
		dimRight.set(dRight, 0, viewWidth, viewHeight);
		dimLeft.set(dLeft, 0, dRight, top - deltaT);
		dimBottom.set(dLeft, bottom + deltaT, dRight, viewHeight);
	}

	/**
	 * Приклеиваем начало и конец выделения к сетке.
	 * 
	 * @param activeCorner
	 */
	void snapSelection(int activeCorner) {
		// Floors each raw coordinate to its grid line, so start.x 0.2 maps to 2/12 and end.x 0.49
		// maps to 5/12.
		float x1 = minWidthFraction * (float) Math.floor(startPoint.x / minWidthFraction);
		float y1 = minHeightFraction * (float) Math.floor(startPoint.y / minHeightFraction);
		float x2 = minWidthFraction * (float) Math.floor(endPoint.x / minWidthFraction);
		float y2 = minHeightFraction * (float) Math.floor(endPoint.y / minHeightFraction);
		
		snappedStart.x = x1;
		snappedStart.y = y1;

		snappedEnd.x = x2;
		snappedEnd.y = y2;
	}		
		
	/**
	 * Обработчик жестов. Определяет, что делать с переданным событием.
	 *
	 */
	private class GestureHandler implements GestureDetector.OnGestureListener {
		
		/**
		 * Last finger position in pixels for the current mode; onScroll takes deltas against it
		 * and then replaces it.
		 */
		private float lastResizeX, lastResizeY, lastPanX, lastPanY;
		private boolean panning = false, resizing = false;
		private int activeCorner;
		
		@Override
		public boolean onDown(MotionEvent e) {				
			// Tests the four raw corners in the order top-left, top-right, bottom-right,
			// bottom-left. When several are in range the nearest wins; when none is, the touch
			// starts a pan.
			float fX = toFractionX(e.getX());
			float fY = toFractionY(e.getY());
			
			// воткнулись не в рамку
			boolean notInBorder = true;
			
			// для поиска ближайшего угла
			double leastDistance = 100500;
			activeCorner = 0;
			
			// левый верхний угол
			if (isWithinTouchRadius(fX, fY, startPoint.x, startPoint.y)) {
				leastDistance = distance(fX, fY, startPoint.x, startPoint.y);
				activeCorner = 1;
				notInBorder = false;
			}
			
			// правый верхний угол
			if (isWithinTouchRadius(fX, fY, endPoint.x, startPoint.y)) {
				double distance = distance(fX, fY, endPoint.x, startPoint.y);
				
				if (notInBorder) {
					activeCorner = 2;
					notInBorder = false;
					leastDistance = distance;
				}
				else {
					if (distance < leastDistance) {
						activeCorner = 2;
						leastDistance = distance;
					}
				}
			}
			
			// правый нижний угол
			if (isWithinTouchRadius(fX, fY, endPoint.x, endPoint.y)) {
				double distance = distance(fX, fY, endPoint.x, endPoint.y);
				
				if (notInBorder) {
					activeCorner = 3;
					notInBorder = false;
					leastDistance = distance;
				}
				else {
					if (distance < leastDistance) {
						activeCorner = 3;
						leastDistance = distance;
					}
				}
			}
			
			// левый нижний угол
			if (isWithinTouchRadius(fX, fY, startPoint.x, endPoint.y)) {
				double distance = distance(fX, fY, startPoint.x, endPoint.y);
				
				if (notInBorder) {
					activeCorner = 4;
					leastDistance = distance;
					notInBorder = false;
				}
				else {
					if (distance < leastDistance) {
						activeCorner = 4;
					}
				}
			}
			
			// Each down starts exactly one mode: a resize with the picked corner, or a pan.
			if (!notInBorder) {
				lastResizeX = e.getX();
				lastResizeY = e.getY();
				resizing = true;
				panning = false;
				selectionListener.onCornerPress(activeCorner);
			}
			else {
				lastPanX = e.getX();
				lastPanY = e.getY();
				panning = true;
				resizing = false;
				selectionListener.onDragStart();
			}
					
			// onTouchEvent ignores the detector's result, so this return value does not change
			// event delivery.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			// A fling ends either mode and tells the listener the gesture is over, just as
			// ACTION_UP does.
			if (panning) {
				panning = false;
			}
			else if (resizing) {
				resizing = false;
			}
			
			selectionListener.onDragEnd();
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (panning) {
				// Uses the stored position rather than distanceX, so the delta is current minus
				// previous and a rightward move gives a positive deltaX.
				float deltaX = e2.getX() - lastPanX;
				float deltaY = e2.getY() - lastPanY;

				lastPanX = e2.getX();
				lastPanY = e2.getY();
				
				selectionListener.onDrag(deltaX, deltaY);
				return true;
			}
			if (resizing) {
				float dX = e2.getX() - lastResizeX;
				float dY = e2.getY() - lastResizeY;
				
				lastResizeX = e2.getX();
				lastResizeY = e2.getY();
								
				selectionListener.onCornerDrag(dX, dY);
				return true;
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		private double distance(float fx1, float fy1, float fx2, float fy2) {
			// Euclidean distance in fraction units, used only to compare corner candidates in
			// onDown.
			float dX = (fx1 - fx2);
			float dY = (fy1 - fy2);
			return Math.sqrt(dX*dX + dY*dY);
		}
		
		// радиус касания угла 0.22 (в квадрате)
		private boolean isWithinTouchRadius(float fx1, float fy1, float fx2, float fy2) {
			// Fractions scale width and height separately, so in pixels the zone is an ellipse
			// reaching 0.22 of the width across and 0.22 of the height down.
			return ((fx1 - fx2) * (fx1 - fx2) + (fy1 - fy2)* (fy1 - fy2)) < 0.0484f;
		}
		
	}
	
	/**
	 * Changes only the paint, so a redraw is enough; the corner size, thickness and visibility
	 * setters below also call updateRects.
	 */
	public void setBorderColor(int color) {
		this.borderPaint.setColor(color);
		invalidate();
	}
	
	public void setBorderWidth(int width) {
		this.borderPaint.setStrokeWidth(width);
		invalidate();
	}
	
	public void setCornerColor(int cornerColor) {
		cornerPaint.setColor(cornerColor);
		invalidate();
	}
	
	public void setCornerSize(int cornerSize) {
		this.cornerSize = cornerSize;
		updateRects();
		invalidate();
	}
	
	public void setCornerThickness(int cornerThickness) {
		this.cornerThickness = cornerThickness;
		updateRects();
		invalidate();
	}
	
	public void setDimColor(int dimColor) {
		dimPaint.setColor(dimColor);
		invalidate();
	}
	
	public void setShowCorners(boolean showCorners){
		// Corner rectangles are rebuilt only while showCorners is true, so turning corners back on
		// needs this updateRects call to refresh them.
		this.showCorners = showCorners;
		updateRects();
		invalidate();
	}
	
	/**
	 * Организация коллбеков при взаимодействии.
	 *
	 */
	private interface SelectionListener {
		/**
		 * Implemented only by the anonymous listener in initialize; the deltas passed to onDrag
		 * and onCornerDrag are in pixels.
		 */
		void onDragStart();
		
		void onDrag(float deltaX, float deltaY);
				
		void onCornerPress(int corner);
		
		void onCornerDrag(float deltaX, float deltaY);
		
		boolean isActive();
		
		void onDragEnd();
	}	
}
