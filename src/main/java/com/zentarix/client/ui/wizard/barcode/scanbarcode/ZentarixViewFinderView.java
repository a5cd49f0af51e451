/*
 * Draws a barcode scanner viewfinder. It draws the inherited viewfinder mask, then corner marks
 * or, when frozen, a full border in a highlight colour, and then an optional centred hint beneath
 * a square framing rect. initialize runs from both constructors and reads colours, sizes and the
 * text paint from resources. updateFramingRect must run before onDraw draws anything. onMeasure
 * rebuilds the hint layout on each measure pass, so setViewFinderHintText requests a layout as
 * well as a redraw. updateFrozenState and setFrozen switch the drawing mode and the border colour
 * together.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zentarix.client.ColorIds;
import com.zentarix.client.DrawableIds;
import com.zentarix.client.MenuIds;

import androidx.appcompat.content.res.AppCompatResources;
import colors.StatusBarColors;

import me.dm7.barcodescanner.core.ViewFinderView;

public class ZentarixViewFinderView extends ViewFinderView {
    /**
     * When true, drawFrame outlines the whole frame with the border paint instead of asking
     * cornersView to draw corners.
     */
    private boolean frozen;
    private int borderColor;
    private int highlightColor;
    /**
     * Pixel inset that shrinks the framing rect from the view edges and also places and narrows
     * the hint text.
     */
    private int offset;
    /**
     * Stays null until updateFramingRect first runs, and getFramingRect returns it as is.
     */
    private Rect framingRect;
    private String hintText;
    private TextPaint textPaint;
    private CornersView cornersView;
    /**
     * Rebuilt in onMeasure from hintText, and null when no hint is set, which drawHintText treats
     * as nothing to draw.
     */
    private StaticLayout hintLayout;
    private int borderStrokeWidth;

    public ZentarixViewFinderView(Context context) {
        super(context);
        initialize();
    }

    public ZentarixViewFinderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    private void initialize() {
        Resources resources = getResources();
        this.highlightColor = StatusBarColors.resolveColor(ZentarixViewFinderView.this, MenuIds.viewfinderHighlightColor);
        this.borderColor = StatusBarColors.resolveColor(ZentarixViewFinderView.this, MenuIds.viewfinderBorderColor);
        // Stores the corner length in the inherited mBorderLineLength field rather than in a field
        // of this class.
        ZentarixViewFinderView.this.mBorderLineLength = resources.getDimensionPixelSize(DrawableIds.viewfinderCornerLength);
        this.offset = resources.getDimensionPixelSize(DrawableIds.viewfinderTextOffset);
        this.borderStrokeWidth = resources.getDimensionPixelSize(DrawableIds.viewfinderBorderWidth);

        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(resources.getDimension(DrawableIds.viewfinderTextSize));
        this.textPaint.setColor(StatusBarColors.resolveColor(ZentarixViewFinderView.this, MenuIds.viewfinderBorderColor));
        // These setters run after the fields are read so the inherited border paint gets the
        // resolved width and colour.
        setBorderStrokeWidth(this.borderStrokeWidth);
        setBorderColor(this.borderColor);
        setMaskColor(AppCompatResources.getColorStateList(getContext(), ColorIds.viewfinderMask).getDefaultColor());
    }

    private void drawHintText(Canvas canvas, Rect frame) {
        if (this.hintLayout == null) {
            return;
        }

        canvas.save();
        // Starts the hint at the left padding plus offset and one offset below the frame's bottom,
        // and the layout width set in onMeasure centres the lines within that span.
        canvas.translate(getPaddingLeft() + this.offset, frame.bottom + this.offset);
        this.hintLayout.draw(canvas);
        canvas.restore();
    }

    private void drawFrame(Canvas canvas, Rect frame) {
        if (this.frozen) {
            Rect borderRect = new Rect(frame);
            // Insets by half the stroke width, rounded, so a stroke centred on the rect's edges
            // stays inside the frame; for example, a width of 5 gives 2.5, which rounds to 3.
            borderRect.inset(Math.round(this.borderStrokeWidth / 2.0f), Math.round(this.borderStrokeWidth / 2.0f));
            canvas.drawRect(borderRect, ZentarixViewFinderView.this.mBorderPaint);
        } else if (this.cornersView != null) {
            this.cornersView.drawCorners(canvas, frame);
        }
    }

    @Override
    public Rect getFramingRect() {
        return this.framingRect;
    }

    @Override
    public synchronized void updateFramingRect() {
        int width = getWidth();
        int height = getHeight();
        // The frame is a square whose side is the smaller view dimension, less one offset on each
        // side.
        int min = Math.min(width, height);
        Resources resources = getContext().getResources();

        // In landscape the square is centred horizontally: width 1000, height 600 and offset 20
        // give left 220, right 780, top 20 and bottom 580. In portrait it sits at the top-left.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.framingRect = new Rect((width - min) / 2 + this.offset, this.offset,
                    (width - min) / 2 + min - this.offset, min - this.offset);
        } else {
            this.framingRect = new Rect(this.offset, this.offset, min - this.offset,
                    min - this.offset);
        }
    }

    public synchronized void updateFrozenState(boolean frozen, @Nullable Integer color) {
        this.frozen = frozen;
        // A null color falls back to the highlight colour resolved in initialize, and unfreezing
        // restores the normal border colour.
        int highlightColor = color == null ? this.highlightColor : color;
        setBorderColor(frozen ? highlightColor : this.borderColor);
        invalidate();
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();

        // The framing rect stays null until updateFramingRect() has run, so nothing is drawn before then.
        if (frame == null) {
            return;
        }

        drawViewFinderMask(canvas);
        drawFrame(canvas, frame);
        drawHintText(canvas, frame);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width available to the hint is the measured width, less the horizontal padding and
        // one offset on each side.
        int layoutWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingEnd() - this.offset * 2;

        // A null hint clears the layout, so drawHintText skips drawing it.
        this.hintLayout = this.hintText == null ? null : StaticLayout.Builder.obtain(this.hintText, 0, this.hintText.length(), this.textPaint, layoutWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
    }

    public int getOffset() {
        return this.offset;
    }

    public synchronized void setFrozen(boolean frozen) {
        updateFrozenState(frozen, null);
    }

    public void setCornersView(CornersView cornersView) {
        this.cornersView = cornersView;
    }

    public void setViewFinderHintText(String text) {
        this.hintText = text;
        invalidate();
        requestLayout();
    }
}
