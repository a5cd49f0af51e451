/*
 * Draws a circular button whose ring, label text and pause look are sized from a radius read from
 * XML attributes or derived during measuring. A click in the background state starts an endless
 * progress sweep, and a click in the pause state returns to the background look. Two Handlers
 * drive the sweep by posting zero-delay messages to each other: the forward one grows the arc from
 * 0 to 360 degrees, then hands off to the reverse one, which counts from -360 back to 0 and hands
 * back. onMeasure must run before drawing, because it builds the two rectangles that every draw
 * helper reads.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.zentarix.client.R;
import com.zentarix.client.StyleAttrs;

public class CircleButton extends View {
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radius in pixels. readAttributes converts it from dp, and onMeasure derives it from the
     * measured size only while it is still 0.
     */
    private int radius;
    /**
     * Sweep angle passed to drawArc. It climbs by 2 per step, from 0 to 360 going forward and from
     * -360 to 0 in reverse.
     */
    private int progressAngleStart = 0;
    /**
     * Start angle passed to drawArc; every assignment in the class sets it to 0.
     */
    private int progressAngleDelta = 0;
    /**
     * Records which Handler owns the loop, so onAttachedToWindow restarts the matching one.
     */
    private boolean reversing = false;

    private String text = "1";

    private static final int STATE_BACKGROUND = 0;
    private static final int STATE_PAUSE = 1;

    /**
     * Chooses what onDraw paints. setState changes it without calling invalidate, so the new look
     * appears on the next redraw.
     */
    private int state = STATE_BACKGROUND;

    /**
     * Set by startAnimation. While it is true, the handlers keep stepping and onDraw paints the
     * progress arc.
     */
    private boolean animating;
    /**
     * Both rectangles are created in onMeasure and stay null until the first measure pass.
     */
    private RectF arcBounds;
    private RectF progressBounds;

    /**
     * Attributes are read before the paints are built, so radius and label text are set before any
     * measure or draw.
     */
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);

        // background circle paint
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFF595D61);


        // loader circle paint
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);

        progressPaint.setStrokeJoin(Paint.Join.ROUND);                      // это заставит кисть скруглять все самые края линии чтобы (если она достаточно широкая) линия выглядела круглой
        progressPaint.setStrokeCap(Paint.Cap.ROUND);                        // Определяет форму концов штриха для линейной геометрии .  ROUND - скругленное перо (пишущий кончик пера),квадратное (SQUARE)
        progressPaint.setStrokeWidth(7);
        progressPaint.setColor(0xffffffff);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While animating, background-state clicks are ignored, so this branch cannot
                // start a second loop of handler messages.
                if (state == STATE_BACKGROUND && !animating) {
                    startAnimation();
                } else if (state == STATE_PAUSE) {
                    state = STATE_BACKGROUND;
                    invalidate();
                }


            }
        });
    }

    /**
     * defStyle is not passed on; styling comes only from attrs.
     */
    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Measures the text at a reference size of 100, then scales the size so glyph height becomes a
     * quarter of the diameter. Example: diameter 238 and a measured height of 70 give 238 / 4 / 70
     * * 100 = 85.
     */
    private void fitTextToCircle() {
        textPaint.setTextSize(100);
        textPaint.setTextScaleX(1);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        int height = bounds.bottom - bounds.top;
        float fontSize = arcBounds.bottom * (1 / 4f) / height * 100;
        textPaint.setTextSize(fontSize);
    }

    /**
     * Draws the full circle with ringPaint, whose color and style the caller sets beforehand: an
     * outline in the background state, a filled disc in pause.
     */
    private void drawBackgroundArc(Canvas canvas) {
        canvas.drawArc(arcBounds, 0, 360, true, ringPaint);
    }

    private void drawPauseBars(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(0);
        paint.setColor(0xff383a40);

        // The bars are symmetric about the center, and yRange serves as the bar width. Example
        // with diameter 238: xRange 19 and yRange 11 put the left bar at x 100 to 111 and the
        // right bar at x 127 to 138, both spanning y 91 to 147, which is centered on 119.
        final int xRange = (int) (arcBounds.right / 12f);
        final int yRange = (int) (arcBounds.right / 20f);

        int startX = (int) (arcBounds.right / 2f) - xRange;
        int startY = (int) (arcBounds.right / 2f) + xRange;
        int cY = (int) (arcBounds.bottom / 2.6f);
        int sizeY = (int) arcBounds.bottom - cY;
        canvas.drawRect(startX, cY, startX + yRange, sizeY, paint);
        canvas.drawRect(startY - yRange, cY, startY, sizeY, paint);


    }

    private void drawLabel(Canvas canvas) {
        //white foreground
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);

        //resize the text to fit the size of the circle and write it
        textPaint.setTextSize(dpToPx(8));
        fitTextToCircle();
        int cY, cX;
        cX = (int) (arcBounds.right / 2f);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down to
        // center the glyphs. With ascent -60 and descent 15, the baseline lands 22.5 px below the
        // center.
        cY = (int) (arcBounds.bottom / 2f - (textPaint.descent() + textPaint.ascent()) / 2f);
        canvas.drawText(text, cX, cY, textPaint);
    }

    /**
     * EXACTLY uses the given size, AT_MOST asks for the diameter whatever the limit, and
     * UNSPECIFIED yields 0.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return radius * 2;

        }
        return 0;
    }

    /**
     * Width takes the full available size under both EXACTLY and AT_MOST, and 0 when unspecified.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return size;
        }
        return 0;
    }

    /**
     * Converts dp to px
     *
     * @param dp dimension in dp
     * @return dimension in px
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * cbRadius is read as a plain integer in dp, with default 0 so that onMeasure derives the
     * radius; cbText replaces the default label only when present. Without attrs the radius is 60
     * dp, which is 120 px at density 2.
     */
    public void readAttributes(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleAttrs.circleButton);
            radius = typedArray.getInteger(R.styleable.CircleButton_cbRadius, 0);
            if (typedArray.getString(R.styleable.CircleButton_cbText) != null)
                text = typedArray.getString(R.styleable.CircleButton_cbText);
            typedArray.recycle();
        } else {
            radius = 60;
        }
        radius = dpToPx(radius);
    }

    /**
     * Ring color and style are reset before each use because the pause branch switches the shared
     * ringPaint to a white fill. While animating, both blocks run, so the second one layers the
     * ring, progress arc and label again over the first. The pause look is drawn only when not
     * animating.
     */
    @Override
    protected void onDraw(Canvas canvas) {



        if (state == STATE_BACKGROUND || animating) {

            ringPaint.setColor(0xFF595D61);
            ringPaint.setStyle(Paint.Style.STROKE);
            drawBackgroundArc(canvas);
            drawLabel(canvas);


        }
        if (animating) {
            ringPaint.setColor(0xFF595D61);
            ringPaint.setStyle(Paint.Style.STROKE);
            drawBackgroundArc(canvas);
            // Start angle progressAngleDelta and sweep progressAngleStart are drawn without the
            // center, so only the stroked arc shows.
            canvas.drawArc(progressBounds, progressAngleDelta, progressAngleStart, false, progressPaint);
            drawLabel(canvas);
            String message = "progressAngleStart %d || progressAngleDelta %d || progressAngleStart + progressAngleDelta %d";
            Log.d("CircleButton", String.format(message, progressAngleStart, progressAngleDelta, progressAngleStart + progressAngleDelta));

        } else if (state == STATE_PAUSE) {
            ringPaint.setColor(0xffffffff);
            ringPaint.setStyle(Paint.Style.FILL);
            drawBackgroundArc(canvas);
            drawPauseBars(canvas);
        }


    }

    //Final measure of the view has to happen in the onMeasure method.
    // You have to let the Android system know how much of the screen it is taking up
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;


        width = measureWidth(widthMeasureSpec);
        // The radius is derived only when no radius attribute was given, and it then sticks for
        // later passes. Under an AT_MOST height, measureHeight returns the new radius * 2, so
        // radius stays at width / 2. Under EXACTLY it becomes the smaller of half the width and
        // half the height, and with an unspecified height it drops to 0.
        if (radius == 0) {
            radius = width / 2;
            int measuredHeight = measureHeight(heightMeasureSpec) / 2;
            if (measuredHeight < radius) {
                radius = measuredHeight;
            }
        }
        // Example: radius 120 gives size 238, and progressBounds is inset 3 px on each side, to
        // 3..235.
        int size = radius * 2 - 2;
        arcBounds = new RectF(0, 0, size, size);
        progressBounds = new RectF(3, 3, size - 3, size - 3);
        // Height is measured after the radius is settled because the AT_MOST height depends on it.
        height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
        Log.d("onMeasure() ::", "measuredHeight =>" + height + "px measuredWidth => " + width + "px");
    }

    /**
     * Posts to reverseHandler first. With reversing false its condition fails, so it resets the
     * angles and hands control to forwardHandler, which then runs 180 two-degree steps up to 360.
     */
    public void startAnimation() {
        progressAngleStart = 0;
        progressAngleDelta = 0;
        animating = true;
        reverseHandler.sendEmptyMessage(0);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Resumes the loop that onDetachedFromWindow stopped, using the handler that matches the
     * current phase.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            (reversing ? reverseHandler : forwardHandler).sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing message 0 from both handlers stops the self-posting loop while detached.
        // animating stays true, so reattaching resumes it.
        forwardHandler.removeMessages(0);
        reverseHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }


    /**
     * Each message requests a redraw. While animating, it advances the sweep by 2 and reposts
     * itself with zero delay; at 360 it switches to reverse with the sweep at -360. The Handler
     * binds to the Looper of the thread that constructs the view.
     */
    private final Handler forwardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            if (animating) {
                if (progressAngleStart < 360 && !reversing) {
                    progressAngleStart = progressAngleStart + 2;
                    forwardHandler.sendEmptyMessageDelayed(0, 0);
                } else {
                    reversing = true;
                    progressAngleStart = -360;
                    progressAngleDelta = 0;
                    reverseHandler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }
    };

    /**
     * Mirror of the forward phase: 180 steps from -360 up to 0, then back to forward. The two
     * handlers keep bouncing while animating is true and the view is attached, and nothing in
     * this class clears it.
     */
    private final Handler reverseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            if (animating) {
                if (progressAngleStart < 0 && reversing) {
                    progressAngleStart = progressAngleStart + 2;
                    reverseHandler.sendEmptyMessageDelayed(0, 0);
                } else {
                    reversing = false;
                    progressAngleStart = 0;
                    progressAngleDelta = 0;
                    forwardHandler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }
    };


}
