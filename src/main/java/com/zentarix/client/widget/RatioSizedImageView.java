/*
 * An image view whose measured width is the size from the parent's width spec. RatioCalculator
 * derives its height from that width, the stored ratio and the height spec. Each constructor reads
 * the ratio once from the layout attributes.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RatioSizedImageView extends AppCompatImageView {
    private float ratio;
    private int lastWidth = Integer.MIN_VALUE;
    private int lastHeight = Integer.MIN_VALUE;

    public RatioSizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = RatioCalculator.readRatio(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = RatioCalculator.measureHeight(ratio, w, heightMeasureSpec);

        // Only a nonzero size is recorded as the last measured size; a zero width or height leaves
        // the previous values in place.
        if (w != 0 && h != 0) {
            if (w != lastWidth || h != lastHeight) {
                lastWidth = w;
                lastHeight = h;
            }
        }
        setMeasuredDimension(w, h);
    }

    public RatioSizedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratio = RatioCalculator.readRatio(context, attrs);
    }
}
