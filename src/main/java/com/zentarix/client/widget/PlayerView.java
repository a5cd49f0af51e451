/*
 * Drives one media player and the overlay views around it. start stores the views from a
 * PlayerLayout, wires buttons, then creates or reuses a video layout and player and gives it the
 * stream URL. Player callbacks update the UI: buffering swaps spinner and progress bar and reveals
 * the video on the first full buffer, position moves the progress bar, and end picks the complete
 * or error overlay. Most visibility changes go through setViewVisibility, which caches the last
 * requested visibility in the view tag and fades views; resetView and animateZoomOut share that
 * tag. start must run before stop, onTap, resetLayout or release, which use the views it stores.
 */
package com.zentarix.client.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarix.client.ResourceIds;
import com.zentarix.client.ui.SelectionListener;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.vlc.VideoSurfaceType;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import locator.ServiceLocator;
import logging.Logger;
import player.MediaPlayer2;

/**
 * Player with loader, error and restart button.
 */
public class PlayerView implements
        MediaPlayer2.PlayerOptionListener,
        MediaPlayer2.StateListener,
        MediaPlayer2.PlayerEventListener,
        MediaPlayer2.PositionListener {

    private Logger logger = ServiceLocator.get(Logger.class);
    private final Context context;

    public PlayerView(Context context) {
        this.context = context;
    }

    /**
     * When true, every recreateSurface builds a new VlcVideoLayout inside videoContainer and a new
     * player; when false, the layout from PlayerLayout is kept and the player is created once in
     * start.
     */
    private boolean autoSurface;
    private boolean frameMode;
    /**
     * ratioMode and frameMode are reapplied to the video layout on every recreateSurface.
     */
    private int ratioMode;

    private ProgressBar progressBar;
    /**
     * True while the last buffering callback reported under 100 percent.
     */
    private boolean buffering;
    /**
     * Set by onStateChanged, cleared on a full buffer, and read by onPlaybackCompleted, onEnd and
     * sendReport.
     */
    private boolean hasError = false;
    private FrameLayout videoContainer;
    private View tapOverlay;
    private View completeOverlay;
    private View bufferingView;
    private View errorOverlay;
    private View playButton;
    private MediaPlayer2 player;
    private VlcVideoLayout videoLayout;
    private String url;
    /**
     * Stored on every start but sent to the player only when it equals 180.
     */
    private int rotation;
    /**
     * Zero until showVideo records the time the video first appeared; start resets it to zero.
     */
    private long startTime = 0;
    private ImageView placeholder;
    private SelectionListener playbackListener;
    /**
     * Reset by recreateSurface so each new surface calls showVideo once, on its first full buffer.
     */
    private boolean videoShown = false;
    /**
     * Set by start and not cleared by stop or release.
     */
    private boolean started = false;

    /**
     * One-shot timer that hides the tap overlay; replaced each time the OnTap overlay shows and
     * cancelled by cancelHideTimer.
     */
    private Timer hideTimer;

    public void start(
            PlayerLayout layout,
            final String streamUrl,
            final SelectionListener callback,
            final int angle,
            final boolean showReplay,
            final boolean autoSurface,
            final boolean frameMode,
            final int ratioMode
    ) {
        logger.debug("start: " + streamUrl);
        startTime = 0;
        this.autoSurface = autoSurface;
        this.frameMode = frameMode;
        this.ratioMode = ratioMode;

        this.playbackListener = callback;
        progressBar = layout.getProgressBar();
        progressBar.setProgress(0);
        bufferingView = layout.getBufferingView();
        videoContainer = layout.getVideoContainer();
        completeOverlay = layout.getCompleteOverlay();
        tapOverlay = layout.getTapOverlay();
        errorOverlay = layout.getErrorOverlay();
        this.url = streamUrl;
        playButton = layout.getPlayButton();
        View closeButton = layout.getCloseButton();
        View fullScreenButton = layout.getFullscreenButton();
        View restartButton = layout.getRestartButton();
        View replayButton = layout.getReplayButton();
        placeholder = layout.getPlaceholder();
        TextView textView = layout.getTextView();
        // showReplay picks the message and also whether tapping the error overlay stops playback.
        textView.setText(showReplay ? ResourceIds.playerMessageWithArchive : ResourceIds.playerMessageWithoutArchive);

        // Stops playback when the player is playing and otherwise does nothing.
        replayButton.setOnClickListener(view -> onPlayButtonClick(view));

        if (restartButton != null) {
            restartButton.setOnClickListener(this::onRestartClick);
        }

        // One listener is shared by close, fullscreen and, with showReplay, the error overlay:
        // stop, then callback.onCancel.
        View.OnClickListener stopClickListener = view -> stopAndNotify(callback, view);
        if (closeButton != null) {
            closeButton.setOnClickListener(stopClickListener);
        }
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(stopClickListener);
        }
        if (showReplay) {
            errorOverlay.setOnClickListener(stopClickListener);
        }

        logger.debug("started for: " + streamUrl + "; angle: " + angle);
        rotation = angle;
        started = true;
        // With autoSurface off the layout comes from PlayerLayout and the player is built here;
        // disposePlayer first releases any player from an earlier start so only one exists. With
        // autoSurface on, recreateSurface builds both.
        if (!autoSurface) {
            videoLayout = layout.getVideoLayout();
            disposePlayer();
            player = ZentarixVlcPlayerSdk.getManager().createPlayer(
                    context,
                    videoLayout
            );
            attachPlayerCallbacks();
        }
        logger.debug("restart() 2");
        // Sets the source in both modes, so playback setup always finishes here.
        recreateSurface();
    }


    /**
     * In auto mode the old layout is detached and reset, the container emptied, and a new layout
     * built with TEXTURE on API level 24 or lower and SURFACE above, followed by a new player.
     * Both modes then apply scale and framed modes and set the source.
     */
    private void recreateSurface() {
        logger.debug(null);
        videoShown = false;
        if (autoSurface) {
            logger.debug("surface view: auto");
            if (videoLayout != null && videoLayout.getParent() != null) {
                logger.debug("surface view: remove from parent");
                ((FrameLayout) videoLayout.getParent()).removeView(videoLayout);
            }
            logger.debug("surface view: recreated");
            if (videoLayout != null) {
                videoLayout.reset();
            }
            // Removes every child of videoContainer, not only the old video layout.
            videoContainer.removeAllViews();

            videoLayout = new VlcVideoLayout(
                    context,
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ?
                            VideoSurfaceType.TEXTURE :
                            VideoSurfaceType.SURFACE
            );
            videoContainer.addView(videoLayout);
            disposePlayer();
            player = ZentarixVlcPlayerSdk.getManager().createPlayer(
                    context,
                    videoLayout
            );
            attachPlayerCallbacks();

            // bringToFront moves a view to the top of its parent's drawing order, so after these
            // calls the error overlay sits above the play button, which sits above the buffering
            // view and the placeholder.
            placeholder.bringToFront();
            logger.debug("placeholder/TO FRONT");
            bufferingView.bringToFront();
            playButton.bringToFront();
            errorOverlay.bringToFront();
        } else {
            logger.debug("surface view: not auto");
        }
        attachPlayerCallbacks();
        videoLayout.setScaleMode(ratioMode);
        videoLayout.setFramedMode(frameMode);
        videoLayout.updateLayout();
        // The source is set only after the layout is configured.
        player.setSource(url);

        // Other angles, such as 90 or 270, are not applied to the player.
        if (rotation == 180) {
            player.setRotation(rotation);
        }
    }

    private void onPlayButtonClick(View view) {
        if (isPlaying()) {
            stop();
        }
    }

    private void onRestartClick(View view) {
        restart();
    }

    /**
     * The placeholder is shown first to cover the video area while the surface and, in auto mode,
     * the player are rebuilt; resetToIdle(false) then clears overlays without showing the play
     * button.
     */
    private void restart() {
        logger.debug(null);
        placeholder.setVisibility(View.VISIBLE);
        logger.debug("placeholder/VISIBLE");
        logger.debug("restart() 3");
        recreateSurface();
        resetToIdle(false);
    }

    /**
     * Registers this object for all four listener types; calling it again re-sets the same four
     * listeners.
     */
    private void attachPlayerCallbacks() {
        logger.debug(null);
        if (player != null) {
            logger.debug("mPlayer/before setup callbacks");
            player.setPlayerEventListener(this);
            player.setPositionListener(this);
            player.setPlayerOptionListener(this);
            player.setStateListener(this);
            logger.debug("mPlayer/after setup callbacks");
        }
    }

    /**
     * showOverlay makes one of these visible and hides the other two.
     */
    private enum OverlayState {
        OnTap,
        OnComplete,
        Error,
    }

    /**
     * Example: percent 42.5 sets buffering, so the progress bar fades out and the spinner fades
     * in. Percent 100 clears buffering and hasError and, the first time after recreateSurface,
     * calls showVideo, which shows the video and sets startTime.
     */
    @Override
    public void onBuffering(MediaPlayer2 player, float percent) {
        buffering = percent < 100.0F;
        if (!buffering) {
            hasError = false;
            logger.debug("STATE_PLAYER_PLAY");
            if (!videoShown) {
                showVideo();
                videoShown = true;
            }
        }
        showBuffering(buffering);
    }

    // show loader or progress
    private void showBuffering(boolean isBuffering) {
        // The progress bar and spinner are always set to opposite states; saveCurrent stops
        // repeated callbacks with the same state from restarting a fade.
        setViewVisibility(progressBar, isBuffering ? View.GONE : View.VISIBLE, true, true, null);
        setViewVisibility(bufferingView, isBuffering ? View.VISIBLE : View.GONE, true, true, null);
    }

    /**
     * Every overlay change first cancels a pending hide timer and hides the play button at once,
     * without animation.
     */
    private void showOverlay(OverlayState overlay) {
        logger.debug(overlay);
        cancelHideTimer();
        resetView(playButton, View.GONE);
        switch (overlay) {
            // The tap overlay is hidden without a fade, but its tag is still updated.
            case OnComplete:
                completeOverlay.setVisibility(View.VISIBLE);
                setViewVisibility(tapOverlay, View.GONE, true, false, null);
                errorOverlay.setVisibility(View.GONE);
                break;
            case OnTap:
                logger.debug("On tap overlay show...");
                setViewVisibility(progressBar, View.GONE, true, true, null);
                setViewVisibility(tapOverlay, View.VISIBLE, true, true, null);
                completeOverlay.setVisibility(View.GONE);
                errorOverlay.setVisibility(View.GONE);
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                // After 5000 ms without another tap or overlay change, the progress bar fades back
                // in and the tap overlay fades out.
                hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    private void resetTapOverlay() {
                        setViewVisibility(progressBar, View.VISIBLE, true, true, null);
                        setViewVisibility(tapOverlay, View.GONE, true, true, null);
                    }

                    @Override
                    public void run() {
                        // needs post to run on UI thread
                        progressBar.post(this::resetTapOverlay);
                    }
                }, 5000);
                break;
            // Progress is hidden first so neither the progress bar nor the spinner shows over the
            // error overlay.
            case Error:
                hideProgress();
                completeOverlay.setVisibility(View.GONE);
                setViewVisibility(tapOverlay, View.GONE, true, false, null);
                errorOverlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Stops the player and waits for it, re-registers listeners, resets the video layout, then
     * returns overlays to idle with the play button when not playing. hideProgress runs last, so
     * the progress bar ends hidden although resetToIdle asked to show it.
     */
    public void stop() {
        logger.debug("stop called");
        if (player != null) {
            logger.debug("mPlayer before stop() and reset()");
            stopPlayerSync();
            attachPlayerCallbacks();
        }
        if (videoLayout != null) {
            videoLayout.reset();
        }

        resetToIdle(true);
        hideProgress();
    }

    // Stops the player on a background thread and waits until it has stopped.
    private void stopPlayerSync() {
        logger.debug("stopPlayerSync stopping...");
        // The calling thread polls the flag every 10 ms until the worker sets it; AtomicBoolean
        // makes the worker's write visible to the loop. Interruption while waiting is rethrown as
        // RuntimeException.
        final AtomicBoolean stopped = new AtomicBoolean(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.stop();
                }
                stopped.set(true);
            }
        }).start();
        while (!stopped.get()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        logger.debug("stopPlayerSync stopped");
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void cancelHideTimer() {
        logger.debug(null);
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * The complete and error overlays hide at once, the progress bar fades in and the tap overlay
     * hides without a fade. restart passes false, and stop and onTap pass true.
     */
    private void resetToIdle(boolean showControls) {
        logger.debug(null);
        completeOverlay.setVisibility(View.GONE);
        setViewVisibility(progressBar, View.VISIBLE, true, true, null);
        setViewVisibility(tapOverlay, View.GONE, true, false, null);
        errorOverlay.setVisibility(View.GONE);
        if (showControls && !isPlaying()) {
            resetView(playButton, View.VISIBLE);
        }
    }

    /**
     * The fresh Object tag is not an Integer, so setViewVisibility's cast fails, the cached value
     * becomes -1 and its next call always applies; animateZoomOut reads a non-null tag at its end
     * as a reset that happened during the animation.
     */
    public static void resetView(View view, int visibility) {
        view.setTag(new Object());
        view.clearAnimation();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setVisibility(visibility);
    }

    /**
     * Over 400 ms the view scales from 1 to 2 and fades from 1 to 0. The start clears the tag; at
     * the end a still-null tag means the view goes GONE, while a tag set by resetView keeps the
     * visibility resetView chose, and the tag is then cleared.
     */
    public static void animateZoomOut(final View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleX, scaleY, alpha);
        scaleDown.setInterpolator(new AccelerateInterpolator());
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setTag(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getTag() == null) {
                    resetView(view, View.GONE);
                } else {
                    resetView(view, view.getVisibility());
                    view.setTag(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleDown.setDuration(400);
        scaleDown.start();
    }

    /**
     * In either surface mode the video layout becomes INVISIBLE, keeping its space, and the
     * container is stretched to match its parent; videoLayout must already exist.
     */
    public void resetLayout() {
        logger.debug(null);
        if (autoSurface) {
            logger.debug("mVideoLayout.setVisibility(invisible) 3");
            videoLayout.setVisibility(View.INVISIBLE);
        } else {
            logger.debug("mVideoLayout.setVisibility(invisible) 3");
            videoLayout.setVisibility(View.INVISIBLE);
        }
        if (videoContainer != null) {
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(layoutParams);
            videoContainer.invalidate();
            videoContainer.requestLayout();
        }
    }

    /**
     * The placeholder hides without a fade and the video becomes visible; startTime feeds
     * recentlyStarted and sendReport.
     */
    private void showVideo() {
        logger.debug(null);
        setViewVisibility(placeholder, View.INVISIBLE, false, true, null);
        logger.debug("placeholder/INVISIBLE");
        videoLayout.setVisibility(View.VISIBLE);
        logger.debug("mVideoLayout.setVisibility(visible) 1");
        startTime = System.currentTimeMillis();
    }

    /**
     * The progress bar hides at once while the spinner fades out; both tags are updated.
     */
    private void hideProgress() {
        logger.debug(null);
        setViewVisibility(progressBar, View.GONE, true, false, null);
        setViewVisibility(bufferingView, View.GONE, true, true, null);
        logger.debug("progress hidden");
    }

    /**
     * Clearing the tag makes the next setViewVisibility call apply whatever value it is given.
     */
    public static void hideView(View view) {
        view.setVisibility(View.GONE);
        view.setTag(null);
    }

    /**
     * Example: shown at 10 000 ms and ended at 10 800 ms gives 800, under 1000, so true. If the
     * video was never shown, startTime is 0, the difference is huge and the result is false.
     */
    private boolean recentlyStarted() {
        logger.debug(null);
        return System.currentTimeMillis() - startTime < 1000;
    }

    /**
     * Position runs from 0 to 1 on a 0 to 1000 scale; for example 0.4567 becomes Math.round(456.7)
     * = 457.
     */
    private void setProgressValue(float position) {
        progressBar.setMax(1000);
        progressBar.setProgress(Math.round(position * 1000));
    }

    private void stopAndNotify(SelectionListener listener, View view) {
        stop();
        listener.onCancel();
    }

    /**
     * Any state change counts as an error: hasError is set and progress is hidden.
     */
    @Override
    public void onStateChanged(MediaPlayer2 player) {
        logger.error("VLC error");
        hasError = true;
        hideProgress();
    }

    /**
     * The listener is notified with 0 before the overlay is chosen. An end within a second of the
     * video appearing, or after an error, shows the Error overlay; otherwise the OnComplete
     * overlay shows.
     */
    private void onPlaybackCompleted() {
        logger.debug(null);
        playbackListener.onItemSelected(0);
        hideProgress();
        if (recentlyStarted() || hasError) {
            logger.error("error: to short");
            showOverlay(OverlayState.Error);
        } else {
            showOverlay(OverlayState.OnComplete);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Toggles: a visible tap overlay returns to idle with the play button; otherwise the complete
     * overlay is hidden and the OnTap overlay shown.
     */
    public void onTap() {
        boolean shown = tapOverlay.getVisibility() == View.VISIBLE;
        logger.debug("shown: " + shown);
        if (shown) {
            resetToIdle(true);
        } else {
            if (completeOverlay.getVisibility() == View.VISIBLE) {
                completeOverlay.setVisibility(View.GONE);
            }
            showOverlay(OverlayState.OnTap);
        }
    }

    /**
     * When hasError is set, the Error overlay is shown again after onPlaybackCompleted.
     */
    @Override
    public void onEnd(MediaPlayer2 player) {
        logger.debug("STATE_PLAYER_COMPLETED");
        onPlaybackCompleted();
        if (hasError) {
            logger.debug("STATE_PLAYER_COMPLETED: WITH_ERROR");
            showOverlay(OverlayState.Error);
        }
    }

    @Override
    public void onPositionChanged(MediaPlayer2 player, final float position) {
        // Posting to the progress bar's queue runs the update on the UI thread.
        progressBar.post(() -> setProgressValue(position));
    }

    public boolean isPlaying() {
        // False before any player exists and after disposePlayer.
        return player != null && player.isPlaying();
    }

    /**
     * With saveCurrent, the tag holds the last requested visibility; a repeat request such as
     * VISIBLE on a view tagged VISIBLE returns at once after running onEnd. A missing or
     * non-Integer tag counts as -1, so the request applies.
     */
    public static void setViewVisibility(final View view, final int visibility, final boolean saveCurrent, boolean animate, final Runnable onEnd) {
        if (saveCurrent) {
            int tag = -1;
            try {
                Integer i = (Integer) view.getTag();
                tag = i != null ? i.intValue() : -1;
            } catch (Exception e) {
            }
            if (tag == visibility) {
                if (onEnd != null) {
                    onEnd.run();
                }
                return;
            } else {
                view.setTag(visibility);
            }
        }
        // Cancels any running fade before a new one starts or the visibility is set directly.
        view.clearAnimation();
        if (!animate) {
            view.setVisibility(visibility);
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        // For fades the visibility changes only in onAnimationEnd, after 200 ms; a value other
        // than the three visibility constants is set directly.
        if (visibility == View.VISIBLE) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(200);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(visibility);
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(fadeIn);
        } else if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(visibility);
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(fadeOut);
        } else {
            view.setVisibility(visibility);
            if (onEnd != null) {
                onEnd.run();
            }
        }
    }

    /**
     * Pauses the clip; a later togglePause resumes it. Does nothing before start.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Pauses a playing clip, or resumes a paused one.
     */
    public void togglePause() {
        if (player == null) {
            return;
        }
        // Uses the player's own playing state, so a stopped player is told to play.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    /**
     * Logs how the last clip went: its url, whether video was shown and whether an error came.
     */
    public void sendReport() {
        // watchedMs is 0 when the video never appeared; for example shown at 10 000 ms and
        // reported at 25 000 ms gives 15 000.
        logger.info("playback report: url=" + url + ", videoShown=" + videoShown + ", error=" + hasError
                + ", watchedMs=" + (startTime == 0 ? 0 : System.currentTimeMillis() - startTime));
    }

    /**
     * Requires a video layout, so start must have run first.
     */
    public void release() {
        // Cancels the hide timer, detaches the video, then stops and disposes the player.
        cancelHideTimer();
        videoLayout.detachVideo();
        disposePlayer();
    }

    /**
     * Nulling the field makes isPlaying false and lets start or recreateSurface create a fresh
     * player.
     */
    private void disposePlayer() {
        if (player != null) {
            player.stop();
            player.dispose();
            player = null;
        }
    }
}
