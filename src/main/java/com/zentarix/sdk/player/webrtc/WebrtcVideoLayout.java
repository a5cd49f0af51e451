/*
 * A WebRTC surface renderer that also acts as the player's surface and its video viewport. The
 * frame size arrives through setVideoSize or onFrameSizeChanged, and hasVideoSize and the getters
 * report it back. Playback start and stop turn the screen's keep-on flag on and off. Render events
 * are passed to two optional listeners: one for the first rendered frame and one for surface size
 * changes.
 */
package com.zentarix.sdk.player.webrtc;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import sdk.player.core.surface.SurfaceCallbacks;

import org.webrtc.SurfaceViewRenderer;

public class WebrtcVideoLayout extends SurfaceViewRenderer implements SurfaceCallbacks, WebrtcPlayer.VideoViewport {
    private SurfaceCallbacks.VideoRendererCallback surfaceLayoutListener;
    private SurfaceCallbacks.VideoRendererListener surfaceReadyListener;

    /**
     * Zero means the size is unknown, so hasVideoSize returns false until a positive width and
     * height are both stored.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    public WebrtcVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void release() {

    }

    @Override
    public void onSurfaceLayout(int width, int height, int videoWidth, int videoHeight) {
    }

    @Override
    public void reset() {

    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onPlaybackStopped() {
        WebrtcLog.getInstance().log("Stop playback");

        setKeepScreenOn(false);
    }

    @Override
    public boolean hasVideoSize() {

        // Both sides must be positive. For example, 1280x0 still counts as no size.
        if (videoWidth > 0 && videoHeight > 0)
            return true;

        return false;
    }

    @Override
    public void invalidateSurface() {

    }

    @Override
    public Point getBounds() {

        // This is the view's current size in pixels, which is 0x0 before the first layout.
        return new Point(getWidth(), getHeight());
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void onPlaybackStarted() {
        WebrtcLog.getInstance().log("Start playback");

        // The screen stays on only while playback runs, and onPlaybackStopped clears the flag.
        setKeepScreenOn(true);
    }

    @Override
    public void onFrameSizeChanged(int width, int height) {
        WebrtcLog.getInstance().log("Frame size changed: wxh=" + width + "x" + height);
        // This overwrites any size given through setVideoSize, so whichever call comes last wins.
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onFirstFrameRendered() {
        WebrtcLog.getInstance().log("First frame rendered");

        // This fires on each call, but only if a listener was registered beforehand, since missed
        // events are not replayed.
        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady(this);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        WebrtcLog.getInstance().log("Surface size changed: wxh=" + width + "x" + height);

        if (surfaceLayoutListener != null) {
            // The surface size is passed as both the view size and the video size. For example, a
            // 1920x1080 surface reports 1920x1080 for both pairs.
            surfaceLayoutListener.onSurfaceLayoutChanged(this, width, height, width, height);
        }
    }

    @Override
    public void setSurfaceLayoutChangedListener(SurfaceCallbacks.VideoRendererCallback listener) {
        this.surfaceLayoutListener = listener;
    }

    @Override
    public void setSurfaceReadyListener(SurfaceCallbacks.VideoRendererListener listener) {
        surfaceReadyListener = listener;
    }
}
