/*
 * Shows a TextView message in the wrapper with id wrapperId, pinned to its top or bottom. The
 * message is removed when dismiss runs or, with a positive duration, when the main-thread handler
 * fires hideTask. The setters only take effect for the next show call. view holds the message on
 * screen and is null before show and after dismiss, so while it is set this instance counts as
 * showing.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

/**
 * A one-line message shown inside a screen's notifications wrapper (a FrameLayout) for a while,
 * then removed. A tap runs the optional action.
 */
public class InAppNotification {

    public enum Position {
        Top, Bottom
    }

    private final Activity activity;
    private final int wrapperId;
    private final int textRes;
    private final View.OnClickListener action;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = this::dismiss;

    private Position position = Position.Top;
    private int duration = 0;
    private int gravity = Gravity.CENTER;
    private TextView view;

    public InAppNotification(Activity activity, @IdRes int wrapperId, @StringRes int textRes, View.OnClickListener action) {
        this.activity = activity;
        this.wrapperId = wrapperId;
        this.textRes = textRes;
        this.action = action;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * In milliseconds; 0 keeps the message until dismiss.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The gravity of the text inside the message.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show() {
        ViewGroup wrapper = activity.findViewById(wrapperId);
        // Nothing happens when the wrapper is not laid out or this message is already shown, so
        // one instance adds at most one view at a time.
        if (wrapper == null || view != null) {
            return;
        }
        view = new TextView(activity);
        view.setText(textRes);
        // The tag lets NotificationsSubscription recognise this view as an in-app notification.
        view.setTag(this);
        view.setGravity(gravity);
        if (action != null) {
            view.setOnClickListener(action);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                position == Position.Bottom ? Gravity.BOTTOM : Gravity.TOP);
        wrapper.addView(view, params);
        if (duration > 0) {
            handler.postDelayed(hideTask, duration);
        }
    }

    public void dismiss() {
        // Removing the pending hide first keeps a timer left from an earlier show from cutting
        // short a later one.
        handler.removeCallbacks(hideTask);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
