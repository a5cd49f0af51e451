/*
 * Wizard illustration view that inflates a QR-camera layout and shows two optional parts: a
 * success indicator and a bubble whose light pulses without end. Both constructors inflate the
 * layout first and then apply the styled attributes, since those attributes switch the visibility
 * of views that inflation creates. setLedColor tints the LED point and the bubble light with one
 * color.
 */
package com.zentarix.client.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.getoco.cloudclient.R;
import com.zentarix.client.Styleable;
import com.zentarix.client.utility.DrawableUtils;

public class WizardQRCameraView extends FrameLayout {

    private View successIndicator;
    private View bubble;
    private ImageView bubbleLight;

    /**
     * Subclasses may supply another layout; it must hold the same ids, because inflateView looks
     * them up.
     */
    protected int getLayout() {
        return R.layout.wizard_camera_qr;
    }

    public WizardQRCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
        applyAttributes(context, attrs);
    }

    /**
     * Example timeline of one cycle: fadeIn runs 0–1100 ms from alpha 0 to 1, and fadeOut, offset
     * by 1100 ms, runs 1100–2200 ms from 1 to 0. onAnimationEnd restarts the same set, so the
     * pulse repeats every 2200 ms.
     */
    private void startBubbleAnimation(final View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1100);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setStartOffset(1100);
        fadeOut.setDuration(1100);
        // false lets each child keep its own decelerate interpolator instead of sharing one from
        // the set.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(fadeIn);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animationSet);
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.WizardQRCameraView);
        // Index 1 controls the success indicator and index 0 the bubble; both default to hidden.
        setSuccessIndicatorVisible(a.getBoolean(1, false));
        setBubbleVisible(a.getBoolean(0, false));
        a.recycle();
    }

    protected void inflateView(Context context) {
        final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(getLayout(), this, true);
        successIndicator = findViewById(R.id.success_indicator);
        bubble = findViewById(R.id.bubble);
        bubbleLight = (ImageView) findViewById(R.id.bubbleLight);
    }

    public void setBubbleVisible(boolean visible) {
        // Each call with true starts a fresh pulse on bubbleLight, replacing whatever animation it
        // had.
        if (visible) {
            bubble.setVisibility(View.VISIBLE);
            startBubbleAnimation(bubbleLight);
        } else {
            bubble.setVisibility(View.GONE);
            // Detaches the pulse animation from bubbleLight while the bubble is hidden.
            bubbleLight.setAnimation(null);
        }
    }

    public void setLedColor(int color) {
        // The LED view is looked up on each call. The same color tints both the LED point and the
        // bubble light drawable.
        ImageView cameraLedView = (ImageView) findViewById(R.id.camera_led_view);
        cameraLedView.setImageDrawable(DrawableUtils.getColoredDrawable(getContext(),
                R.drawable.w_qr_led_point, color));
        Drawable drawable = DrawableUtils.getColoredDrawable(getContext(),
                R.drawable.w_qr_led_light, color);
        bubbleLight.setImageDrawable(drawable);
    }

    public WizardQRCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
        applyAttributes(context, attrs);
    }

    public void setSuccessIndicatorVisible(boolean visible) {
        successIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
