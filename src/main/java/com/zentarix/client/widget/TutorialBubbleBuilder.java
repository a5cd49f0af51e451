package com.zentarix.client.widget;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the bubbles of an overlay tutorial. A bubble resource is a string, or an array whose
 * first item is the text. Each bubble fills the overlay and shows its text next to its anchor
 * (bubble id to anchor bounds in window coordinates), or centred when it has none; start() fades
 * in every bubble built so far.
 */
public class TutorialBubbleBuilder {
    private static final long FADE_IN_MS = 300L;

    private final Activity activity;
    private final Map<Integer, Rect> anchors;
    private final List<View> bubbles = new ArrayList<>();

    public TutorialBubbleBuilder(Activity activity, Map<Integer, Rect> anchors) {
        this.activity = activity;
        this.anchors = anchors;
    }

    public View createBubble(int bubbleResId) {
        return buildBubble(bubbleResId, -1);
    }

    /** The time-bar bubble starts at originX (window x) when that is not -1. */
    public View createTimeBarBubble(int bubbleResId, int originX) {
        return buildBubble(bubbleResId, originX);
    }

    public void start() {
        for (View bubble : bubbles) {
            bubble.animate().alpha(1f).setDuration(FADE_IN_MS);
        }
    }

    private View buildBubble(int bubbleResId, int originX) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setAlpha(0f);

        TextView text = new TextView(activity);
        text.setText(bubbleText(bubbleResId));
        text.setTextColor(Color.WHITE);
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding);
        background.setColor(MaterialColors.getColor(activity, androidx.appcompat.R.attr.colorPrimary, Color.DKGRAY));
        text.setBackground(background);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Rect anchor = anchors != null ? anchors.get(bubbleResId) : null;
        if (anchor != null) {
            // Just below the anchor, starting at its left edge (or at originX).
            params.gravity = Gravity.TOP | Gravity.START;
            params.leftMargin = originX != -1 ? originX : anchor.left;
            params.topMargin = anchor.bottom;
        } else if (originX != -1) {
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            params.leftMargin = originX;
        } else {
            params.gravity = Gravity.CENTER;
        }
        frame.addView(text, params);
        bubbles.add(frame);
        return frame;
    }

    private CharSequence bubbleText(int bubbleResId) {
        if (!"array".equals(activity.getResources().getResourceTypeName(bubbleResId))) {
            return activity.getText(bubbleResId);
        }
        TypedArray items = activity.getResources().obtainTypedArray(bubbleResId);
        try {
            CharSequence text = items.length() > 0 ? items.getText(0) : null;
            return text != null ? text : "";
        } finally {
            items.recycle();
        }
    }
}
