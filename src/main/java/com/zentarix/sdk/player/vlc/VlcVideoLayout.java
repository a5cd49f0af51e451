/*
 * A RelativeLayout that inflates a surface or texture video layout and sizes its frame and video
 * view to fit the video that libVLC reports. setPlayer must run first (VlcPlayerManager does
 * this); otherwise attaching, detaching or laying out throws IllegalStateException. attachVideo
 * binds and attaches the output through VideoSurfaceHolder. libVLC then reports the dimensions
 * through onNewVideoLayout, which stores them and calls updateLayout. updateLayout takes the
 * available area, picks an aspect ratio by scaleMode, computes the frame and surface sizes,
 * applies them and notifies the size listener. reset clears the window size, readiness and aspect
 * ratio so the next layout recomputes them.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import player.VideoLayout;

public class VlcVideoLayout extends RelativeLayout implements IVLCVout.OnNewVideoLayoutListener, VideoLayout {

    private ViewGroup videoContainer;
    private FrameLayout videoFrame;
    private VideoSurfaceHolder surfaceHolder;

    /**
     * Window size passed to libVLC; 0 means not yet measured, and updateLayout then calls
     * updateWindowSize.
     */
    private int windowWidth;
    private int windowHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * The visible area can be smaller than the full video size; the difference is padding rows,
     * which are kept outside the frame.
     */
    private int visibleWidth;
    private int visibleHeight;
    private int sarNum;
    private int sarDen;

    /**
     * When true, updateWindowSize takes the window size from the frame's layout params instead of
     * the display.
     */
    private boolean framedMode;
    private int scaleMode;

    private VideoLayoutListener surfaceReadyListener;
    private VideoLayoutSizeListener surfaceLayoutListener;

    private MediaPlayer mediaPlayer;

    private boolean attached;
    private boolean videoReady = false; // is the video ready (in the process of being started)

    /**
     * When true, onNewVideoLayout keeps the current aspectRatio instead of clearing it.
     */
    private boolean skipAspectReset = false;

    /**
     * -1 means not computed; updateLayout recomputes it whenever it sees -1.
     */
    private double aspectRatio = -1;
    /**
     * Modes 4 and 5 force 16:9 and 4:3, while the other listed modes derive the ratio from the
     * visible size. Example: visible 1440x1080 with sample ratio 4:3 gives a scaledWidth of 1920
     * and a ratio of about 1.778. A scale value that is not listed leaves aspectRatio at -1.
     */
    private void updateAspectRatio(double scaledWidth) {
        switch (scaleMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                // Equal numerator and denominator covers both 1:1 and 0:0.
                if (sarDen == sarNum) // no indication about the density, assuming 1:1
                    aspectRatio = (double)visibleWidth / (double)visibleHeight;
                else // use the specified aspect ratio
                    aspectRatio = scaledWidth / visibleHeight;
                break;
            case 4:
                aspectRatio = 16.0/9.0;
                break;
            case 5:
                aspectRatio = 4.0/3.0;
                break;
        }
    }
    private boolean hasAspectRatio() {
        return aspectRatio != -1;
    }
    private void resetAspectRatio() {
        aspectRatio = -1;
    }

    /**
     * Height of the padding rows below the picture, captured once from the first reported layout;
     * -1 until then.
     */
    private int bottomPadding = -1;

    public VlcVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, VideoSurfaceType.SURFACE);
    }

    public VlcVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, VideoSurfaceType.SURFACE);
    }

    public VlcVideoLayout(Context context, VideoSurfaceType viewType) {
        super(context);
        initView(context, viewType);
    }

    /**
     * The surface type chooses which layout to inflate; VideoSurfaceHolder then throws if the
     * matching view is missing.
     */
    private void initView(Context context, VideoSurfaceType surfaceType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(surfaceType == VideoSurfaceType.SURFACE ? LayoutIds.surface : LayoutIds.texture, this, true);
        scaleMode = 0;
        framedMode = false;
        videoContainer = rootView.findViewById(VideoViewIds.container);
        videoFrame = rootView.findViewById(VideoViewIds.frame);
        surfaceHolder = new VideoSurfaceHolder(rootView, surfaceType);
    }

    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null)
            throw new IllegalStateException("Player must be initialized.");

        return mediaPlayer;
    }

    /**
     * In framed mode the frame's layout width and height are used only if both are positive. A
     * value such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) turns framed mode off until
     * setFramedMode is called again, and the display size is used instead.
     */
    private void updateWindowSize() {
        if (framedMode) {
            ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
            int width = lp.width;
            int height = lp.height;
            if (width * height != 0 &&
                    width > 0 &&
                    height > 0) {
                windowWidth = width;
                windowHeight = height;
            } else {
                framedMode = false;
            }
        }
        if (!framedMode) {
            WindowManager wm = (WindowManager) videoFrame.getContext().getSystemService(Context.WINDOW_SERVICE);
            Point deviceSize = new Point();
            wm.getDefaultDisplay().getSize(deviceSize);
            windowWidth = deviceSize.x;
            windowHeight = deviceSize.y;
        }
    }

    /**
     * Only writes layout params; the caller must request layout afterwards, as updateLayout does.
     */
    @Override
    public void setLayoutSizes(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight) {
        ViewGroup.LayoutParams lp = surfaceHolder.getView().getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;

        lp = videoFrame.getLayoutParams();
        lp.width = frameWidth;
        lp.height = frameHeight;
        // Stays true until reset.
        sizesSet = true;
    }

    private boolean sizesSet;

    @Override
    public boolean isSizesSet() {
        return sizesSet;
    }

    /** The crop mark is the frame's foreground: a light veil over the picture while it is cropped. */
    @Override
    public void setCropVisible(boolean visible) {
        videoFrame.setForeground(visible ? new android.graphics.drawable.ColorDrawable(0x33FFFFFF) : null);
    }

    /**
     * Detaching pauses a playing player, and attaching does not resume it.
     */
    @Override
    public void restartVideo() {
        detachVideo();
        attachVideo();
    }


    /**
     * Treats the whole video as visible with square pixels and lays it out. reset then clears the
     * window size and aspect ratio, so only the next updateLayout recomputes them.
     */
    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        visibleWidth = width;
        visibleHeight = height;
        sarNum = 1;
        sarDen = 1;
        updateLayout();
        reset();
    }

    @Override
    public void detachVideo() {
        if (!attached) return;

        // Read before detaching, so only a player that was playing gets paused.
        boolean wasStopped = !getMediaPlayer().isPlaying();
        attached = false;
        getMediaPlayer().getVLCVout().detachViews();
        if (!wasStopped)
            getMediaPlayer().pause();
        videoContainer.setKeepScreenOn(false);
    }

    @Override
    public void updateLayout() {
        // windowWidth is 0 at first and after each reset.
        if (windowWidth == 0)
            updateWindowSize();

        // Nothing is laid out until a video size is known.
        if (videoWidth == 0 || videoHeight == 0)
            return;

        IVLCVout vlcVout = this.getMediaPlayer().getVLCVout();
        if (vlcVout != null) {
            vlcVout.setWindowSize(windowWidth, windowHeight);
        }

        double dw = videoContainer.getWidth();
        double dh = videoContainer.getHeight();

        final boolean isPortrait = videoFrame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the window's orientation disagrees with the device's (e.g. window 1920x1080 while the
        // device is portrait), the swapped window size 1080x1920 replaces the container size.
        if (!framedMode)
            if ((windowWidth > windowHeight && isPortrait) || (windowWidth < windowHeight && !isPortrait)) {
                dw = windowHeight;
                dh = windowWidth;
            }

        // Returns while the container has not been measured yet.
        if (dw * dh == 0)
            return;

        // compute the display aspect ratio
        double scaledWidth;
        if (sarDen == sarNum) {
            /* No indication about the density, assuming 1:1 */
            scaledWidth = visibleWidth;
        } else
            /* Use the specified aspect ratio */
            scaledWidth = visibleWidth * (double)sarNum / sarDen;

        double sar = dw / dh;
		if ( ! this.hasAspectRatio() ) {
            this.updateAspectRatio(scaledWidth);
		}

        // Modes 0, 4 and 5 fit the ratio inside the area, 1 fills the width, 2 fills the height
        // and 6 uses the scaled video size; any other value keeps the area unchanged. Example:
        // with a 1080x1920 area (ratio 0.5625) and a ratio of 1.778, mode 0 gives dh = 1080 /
        // 1.778 ≈ 607.5 and keeps dw at 1080.
        switch (scaleMode) {
            case 0:
            case 4:
            case 5:
                // fit the aspect ratio inside the available area
                if (sar < aspectRatio)
                    dh = dw / aspectRatio;
                else
                    dw = dh * aspectRatio;
                break;
            case 1:
                dh = dw / aspectRatio;
                break;
            case 2:
                dw = dh * aspectRatio;
                break;
            case 6:
                dw = scaledWidth;
                dh = visibleHeight;
                break;
        }

        // The surface is enlarged by the ratio of full size to visible size so the padding rows
        // fall outside the frame. Example: dh 607.5, a video height of 1088 and a visible height
        // of 1080 give ceil(612.0) = 612, while the frame gets floor(607.5) = 607.
        final int width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        final int height = (int) Math.ceil(dh * videoHeight / visibleHeight);

        final int winWidth = (int) Math.floor(dw);
        final int winHeight = (int) Math.floor(dh);

        setLayoutSizes(winWidth, winHeight, width, height);
        videoFrame.requestLayout();
        videoFrame.invalidate();
        surfaceHolder.getView().requestLayout();
        surfaceHolder.getView().invalidate();

        // Reports the frame size first, then the surface size.
        if( surfaceLayoutListener != null ) {
            surfaceLayoutListener.onSurfaceSizeChanged(this, winWidth, winHeight, width, height);
        }
    }

    @Override
    public Point getBounds() {
        ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();

        return new Point(lp.width, lp.height);
    }

    @Override
    public void attachVideo() {
        // Calls reset first, so sizes are recomputed for the new attachment. Old views are
        // detached before bindVout and attachVout, and the screen stays on while attached.
        if (attached) return;

        reset();

        attached = true;
        final IVLCVout vout = getMediaPlayer().getVLCVout();
        vout.detachViews();
        surfaceHolder.bindVout(vout);
        surfaceHolder.attachVout(vout, this);
        videoContainer.setKeepScreenOn(true);
        updateLayout();
    }

    /**
     * Lays out again only when the mode actually changes.
     */
    public void setScaleMode(int scale) {
        if (scale != scaleMode) {
            this.scaleMode = scale;
            updateLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only disables a pending texture listener; the output's views stay attached.
        surfaceHolder.detach();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes only when the bounds changed.
        if (changed)
            updateLayout();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        // Reports with a zero dimension are ignored.
        if (width * height == 0) return;

        // store video size
        if (!this.skipAspectReset)
            this.resetAspectRatio();
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        // Captured only once, e.g. 1088 - 1080 = 8, until resetBottomPadding clears it.
        if (this.bottomPadding == -1)
            this.bottomPadding = height - visibleHeight;
        this.videoReady = true;

        // this call updates aspect ratio
        updateLayout();
        // Called after the layout on every report, so the listener sees the new sizes.
        if( this.surfaceReadyListener != null )
            this.surfaceReadyListener.onSurfaceReady(this);
    }

    @Override
    public void reset() {
        // The video dimensions, bottomPadding and attached are left unchanged.
        windowWidth = 0;
        windowHeight = 0;

        this.videoReady = false;
        this.sizesSet = false;
        this.resetAspectRatio();
    }

    @Override
    public void setSkipAspectReset(boolean skip) {
        this.skipAspectReset = skip;
    }

    @Override
    public boolean isVideoReady() {
        return this.videoReady;
    }

    @Override
    public float getNumDenRatio() {
        // Uses float division, so a sarDen of 0 gives Infinity or NaN instead of throwing.
        return this.sarNum/(float)this.sarDen;
    }

    @Override
    public View getSurfaceView() {
        return surfaceHolder.getView();
    }

    @Override
    public int getVideoBottomPadding() {
        // Returns 0 until a padding value has been captured.
        return this.bottomPadding == -1 ? 0 : this.bottomPadding;
    }

    @Override
    public int getVideoHeight() {
        return this.videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return this.videoWidth;
    }

    @Override
    public void resetBottomPadding() {
        this.bottomPadding = -1;
    }
    /**
     * Takes effect only when updateWindowSize next runs, which happens when windowWidth is 0
     * (initially or after reset).
     */
    public void setFramedMode (boolean framed) {
        framedMode = framed;
    }

    /**
     * Must be called before attachVideo, detachVideo or updateLayout.
     */
    void setPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void setSurfaceLayoutChangedListener(VideoLayoutSizeListener videoLayoutSizeListener) {
        this.surfaceLayoutListener = videoLayoutSizeListener;
    }

    @Override
    public void setSurfaceReadyListener(VideoLayoutListener videoLayoutListener) {
        this.surfaceReadyListener = videoLayoutListener;
    }
}
