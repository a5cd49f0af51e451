package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zentarix.client.R;

/**
 * Sizes a view by a width-to-height ratio given in the layout (attribute ratio, e.g. 1.777 for
 * 16:9): the height is the width divided by the ratio.
 */
public final class RatioCalculator {
    private RatioCalculator() {
    }

    /** The ratio attribute of the view, or 0 when it has none. */
    public static float readRatio(Context context, AttributeSet attrs) {
        if (attrs == null) return 0f;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioSized);
        try {
            return a.getFloat(R.styleable.RatioSized_ratio, 0f);
        } finally {
            a.recycle();
        }
    }

    /** The height for the given width; without a ratio, the size the height spec offers. */
    public static int measureHeight(float ratio, int width, int heightSpec) {
        if (ratio <= 0f) {
            return View.MeasureSpec.getSize(heightSpec);
        }
        return Math.round(width / ratio);
    }
}
