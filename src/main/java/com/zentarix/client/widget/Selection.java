/*
 * Keeps a selection box as fractions of the view's own size, from selectionStart at top-left to
 * selectionEnd at bottom-right, and draws its outline plus four dimmed rectangles over the rest of
 * the view. Touch events go to a scale detector and a gesture detector, whose listeners call the
 * anonymous SelectionHandler. The handler moves or grows the fractions, limits them with
 * clampSelection, turns them into pixels with updateSelectionRects and invalidates. viewWidth and
 * viewHeight are set only in onSizeChanged, so the pixel rectangles stay empty until the view
 * first gets a size.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import locator.ServiceLocator;
import logging.Logger;

/**
 * Draws a movable, resizable selection rectangle and dims the area around it.
 */
public class Selection extends View {
    private Paint borderPaint;
    private Paint dimPaint;

    /**
     * Current size in pixels; every conversion between fractions and pixels multiplies or divides
     * by these.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Corners as fractions of the view size, starting at 0.25 and 0.75 on both axes; selectionRect
     * is their pixel form.
     */
    private PointF selectionStart;
    private PointF selectionEnd;
    private Rect selectionRect;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * The four dimmed areas around selectionRect, rebuilt together with it in
     * updateSelectionRects.
     */
    private Rect leftDim;
    private Rect rightDim;
    private Rect topDim;
    private Rect bottomDim;

    /**
     * Callbacks the gesture listeners use to change the selection; drag and resize take pixel
     * amounts, and isDragging decides whether onTouchEvent feeds the gesture detector.
     */
    private interface SelectionHandler {
        void drag(float dx, float dy);
        void beginDrag();
        void endDrag();
        void resize(float centerX, float dr);
        void cancel();
        boolean isDragging();
    }

    private SelectionHandler selectionHandler;

    @SuppressWarnings({"SameParameterValue"})
    private int toPixelX(float ratio) {
        return (int)(ratio*viewWidth);
    }

    @SuppressWarnings({"SameParameterValue"})
    private int toPixelY(float ratio) {
        return (int)(ratio*viewHeight);
    }

    /**
     * Pixel-to-fraction overloads; the int versions cast first so the division is not integer
     * division, e.g. 1 pixel of a width of 200 gives 0.005 rather than 0.
     */
    private float toFractionX(float pixel) {
        return  pixel / viewWidth;
    }

    @SuppressWarnings("SameParameterValue")
    private float toFractionX(int pixel) {
        return (float)pixel / viewWidth;
    }

    private float toFractionY(float pixel) {
        return  pixel / viewHeight;
    }

    @SuppressWarnings("SameParameterValue")
    private float toFractionY(int pixel) {
        return (float)pixel / viewHeight;
    }

    /**
     * The dims are drawn after the border, so where they overlap, the translucent dim paints on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelectionBorder(canvas);
        drawDimmedRegions(canvas);
    }

    private void drawDimmedRegions(Canvas canvas) {
        canvas.drawRect(leftDim, dimPaint);
        canvas.drawRect(topDim, dimPaint);
        canvas.drawRect(bottomDim, dimPaint);
        canvas.drawRect(rightDim, dimPaint);
    }

    private void drawSelectionBorder(Canvas canvas) {
        canvas.drawRect(selectionRect, borderPaint);
    }

    /**
     * Example on a 400 by 200 view with the starting corners: the box becomes left 100, top 50,
     * right 300, bottom 150; leftDim is 0,0,99,200, rightDim 301,0,400,200, topDim 99,0,301,49 and
     * bottomDim 99,151,301,200.
     */
    void updateSelectionRects() {
        int top = toPixelY(selectionStart.y);
        int bottom = toPixelY(selectionEnd.y);

        int left = toPixelX(selectionStart.x);
        int right = toPixelX(selectionEnd.x);

        log.debug(String.format("mSelectionRect: left=%d, top=%d, right=%d, bottom=%d", left,top,right,bottom));

        // Create a dim around the selection box, offset by 1 pixel
        selectionRect.set(left,top,right,bottom);
        leftDim.set(0,0,selectionRect.left-1, viewHeight);
        rightDim.set(selectionRect.right+1, 0, viewWidth, viewHeight);
        topDim.set(selectionRect.left-1, 0, selectionRect.right+1, selectionRect.top-1);
        bottomDim.set(selectionRect.left-1, selectionRect.bottom+1, selectionRect.right+1, viewHeight);
    }

    /**
     * First limits the size by moving only selectionEnd, then shifts the whole box back inside a
     * one-pixel margin without changing its size. With a width of 200, minX is 1/200 = 0.005 and
     * maxX is 199/200 = 0.995; a start.x of -0.1 with width 0.5 becomes 0.005, with end.x 0.505.
     * The right and bottom checks run last, so they take precedence when both sides of an axis are
     * out of range.
     */
    void clampSelection() {
        // Clamp the selection to within an area 1 pixel in from the edge
        float minX = toFractionX(toPixelX(0.0f) + 1);
        float minY = toFractionY(toPixelY(0.0f) + 1);
        float maxX = toFractionX(toPixelX(1.0f) - 1);
        float maxY = toFractionY(toPixelY(1.0f) - 1);

        float w = selectionEnd.x - selectionStart.x;
        float h = selectionEnd.y - selectionStart.y;

        // Width and height are held between 0.07 and 0.98 of the view: a width of 0.03 is
        // stretched to 0.07 from the same start.x.
        if(w < 0.07f) {
            selectionEnd.set(selectionStart.x + 0.07f, selectionEnd.y);
        }
        else if (w > 0.98f){
            selectionEnd.set(selectionStart.x+0.98f, selectionEnd.y);            
        }

        if(h < 0.07f) {
            selectionEnd.set(selectionEnd.x, selectionStart.y+0.07f);
        }
        else if (h > 0.98f){
            selectionEnd.set(selectionEnd.x, selectionStart.y+0.98f);
        }

        // Recomputed after the size limits so each shift below moves both corners by the same
        // amount.
        w = selectionEnd.x - selectionStart.x;
        h = selectionEnd.y - selectionStart.y;

        if(selectionStart.x < minX){
            selectionStart.set(minX, selectionStart.y);
            selectionEnd.set(selectionStart.x + w, selectionEnd.y);
        }
        if(selectionStart.y < minY) {
            selectionStart.set(selectionStart.x, minY);
            selectionEnd.set(selectionEnd.x, selectionStart.y +h);
        }
        if(selectionEnd.x > maxX) {
            selectionEnd.set(maxX, selectionEnd.y);
            selectionStart.set(selectionEnd.x - w, selectionStart.y);
        }
        if(selectionEnd.y > maxY) {
            selectionEnd.set(selectionEnd.x, maxY);
            selectionStart.set(selectionStart.x, selectionEnd.y - h);
        }
    }

    /**
     * A resize keeps the fractions as they are; only the pixel rectangles are rebuilt for the new
     * size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        updateSelectionRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector is skipped while a pinch is active, so scroll drags do not fight
        // the resize. The scale detector sees every event, so a pinch can start mid-drag.
        final int action = event.getAction();
        boolean eventConsumed = false;
        // Called before isDragging is checked, so a pinch that begins on this event already keeps
        // the gesture detector out.
        final boolean scaleConsumed = scaleDetector.onTouchEvent(event);

        if(!selectionHandler.isDragging()) {
            eventConsumed = gestureDetector.onTouchEvent(event);
        }

        // A consumed scroll or fling decides the return value first; otherwise the scale
        // detector's result is returned.
        if(!eventConsumed) {
            eventConsumed = scaleConsumed;

            if (eventConsumed) {
                log.debug("consumed Scale");
            }
        }
        else {
            log.debug("consumed Swipe");            
        }
        
        // Lifting the finger always ends a drag, clearing the flag set by onScaleBegin and
        // redrawing, so the gesture detector gets the next gesture.
        if(action == MotionEvent.ACTION_UP) {
            selectionHandler.endDrag();
        }
        return eventConsumed;
    }

    /**
     * Turns pinch span changes into resize calls. ratio holds the previous span in pixels, so each
     * onScale passes only the change since the last call: spans of 300, 320 and 310 give dr of 20
     * and then -10.
     */
    private class SelectionScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float ratio;
        private float focusX;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = detector.getFocusX();
            ratio = detector.getCurrentSpan();
            // Sets the dragging flag so onTouchEvent stops feeding the gesture detector for the
            // rest of the pinch.
            selectionHandler.beginDrag();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newRatio = detector.getCurrentSpan();
            final float dr = newRatio - ratio;
            ratio = newRatio;
            selectionHandler.resize(focusX, dr);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {        
        }
    }

    /**
     * Turns one-finger scrolls into drag calls, measuring pixel deltas from the previous event
     * rather than from the distance arguments. tracking is set on each down and cleared by a
     * fling, so after a fling no scroll moves the box until the next down.
     */
    private class SelectionGestureListener implements GestureDetector.OnGestureListener {
        private float lastX;
        private float lastY;
        private boolean tracking;

        @Override
        public boolean onDown(MotionEvent e) {
            lastX = e.getX();
            lastY = e.getY();
            tracking = true;
            // A new touch clears any dragging flag left from an earlier gesture.
            selectionHandler.cancel();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (tracking) {
                // With lastX 100 and the new event at 112, dX is 12; drag turns that into a
                // fraction of the width.
                float dX = e2.getX() - lastX;
                float dY = e2.getY() - lastY;

                lastX = e2.getX();
                lastY = e2.getY();

                selectionHandler.drag(dX, dY);

                return true;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            log.debug(null);
            tracking = false;
            selectionHandler.endDrag();
            return true;
        }
    }

    /**
     * The border is a 2-pixel stroke; the dim is a dark gray fill at alpha 200 of 255, so the
     * content underneath shows through faintly.
     */
    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(0xfffe9a10);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);

        dimPaint = new Paint();
        dimPaint.setARGB(200, 50, 50, 50);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setStrokeWidth(0.0f);
    }

    /**
     * Must run before any draw or touch, since every other method uses these objects; the box
     * starts as the middle half of the view in each direction.
     */
    private void init(Context ctx) {
        initPaints();

        selectionStart = new PointF();
        selectionEnd = new PointF();
        selectionRect = new Rect();
        leftDim = new Rect();
        rightDim = new Rect();
        topDim = new Rect();
        bottomDim = new Rect();

        selectionStart.set(0.25f, 0.25f);
        selectionEnd.set(0.75f, 0.75f);

        gestureDetector = new GestureDetector(ctx, new SelectionGestureListener());

        try {
            scaleDetector = new ScaleGestureDetector(ctx, new SelectionScaleListener());
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
        }

        // dragging is the only state kept here; cancel and endDrag both clear it, but only endDrag
        // redraws.
        selectionHandler = new SelectionHandler() {
            public boolean dragging = false;

            @Override
            public void cancel() {
                dragging = false;
            }

            @Override
            public void endDrag() {
                dragging = false;
                invalidate();
            }

            @Override
            public boolean isDragging() {
                return dragging;
            }

            @Override
            public void drag(float dX, float dY) {
                // Dragging 40 pixels right on a 400-pixel view adds 0.1 to both x values, so the
                // size is kept before clamping.
                float dx = toFractionX(dX);
                float dy = toFractionY(dY);

                selectionStart.set(selectionStart.x + dx, selectionStart.y + dy);
                selectionEnd.set(selectionEnd.x + dx, selectionEnd.y + dy);
                clampSelection();
                updateSelectionRects();
                invalidate();
            }

            @Override
            public void beginDrag() {
                dragging = true;
            }


            @Override
            public void resize(float focusX, float dr) {
                // The span change is scaled by the width only and applied outward on every side:
                // with width 400 and dr 20, deltaSpan is 0.05, so both the x and y extents grow by
                // 0.1 as fractions.
                float deltaSpan = toFractionX(dr);
                selectionStart.set(selectionStart.x - deltaSpan, selectionStart.y - deltaSpan);
                selectionEnd.set(selectionEnd.x + deltaSpan, selectionEnd.y + deltaSpan);
                clampSelection();
                updateSelectionRects();
                invalidate();
            }
        };
    }

    /**
     * Field initializers run after the superclass constructor but before init, so the logger is
     * ready when init uses it.
     */
    private final Logger log = ServiceLocator.get(Logger.class);

    public Selection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
