/*
 * An image button that both constructors give the highlight background. It answers false to both
 * overloads of the request to bring a rectangle onto the screen, so it never asks its parents to
 * scroll it into view.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.getoco.cloudclient.R;

public class NonScrollImageView extends AppCompatImageButton {
    public NonScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    private void initBackground() {
        setBackgroundResource(R.drawable.hilite_background);
    }

    public NonScrollImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    /** Ignores requests to scroll this view onto the screen. */
    @Override public boolean requestRectangleOnScreen(Rect rectangle) {
        return false;
    }
    /**
     * Matches the single-argument overload; the immediate flag makes no difference.
     */
    @Override public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }
}
