/*
 * Supplies the views PlayerView.start reads and keeps: overlays, play and replay buttons, video
 * layout and container, progress and buffering bars, placeholder and message text; getVideoLayout
 * is read only when autoSurface is false.
 */
package com.zentarix.client.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarix.sdk.player.vlc.VlcVideoLayout;

/**
 * Views that PlayerView binds in start. The restart, close and fullscreen buttons may return
 * null.
 */
public interface PlayerLayout {

    View getFullscreenButton();

    View getRestartButton();

    View getCloseButton();

    View getTapOverlay();

    View getCompleteOverlay();

    View getPlayButton();

    VlcVideoLayout getVideoLayout();

    ProgressBar getBufferingView();

    ProgressBar getProgressBar();

    ImageView getPlaceholder();

    TextView getTextView();

    FrameLayout getVideoContainer();

    View getErrorOverlay();

    /**
     * start sets a click listener on this view without a null check.
     */
    View getReplayButton();

}
