package com.zentarix.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zentarix.client.widget.RatioCalculator;

public class RatioSizedFrameLayout extends FrameLayout {
    private final float ratio;

    public RatioSizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ratio = RatioCalculator.readRatio(context, attrs);
    }

    /**
     * Width is taken from the spec unchanged and height is derived from the ratio. Children are
     * measured against the resulting exact size.
     */
    @Override // android.widget.FrameLayout, android.view.View
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = RatioCalculator.measureHeight(this.ratio, widthSize, heightSpec);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY));
    }
}
