package com.zentarix.sdk.player.webrtc;

/**
 * The WebRTC live player. It reports playback and frame events to the view it renders into, its
 * VideoViewport (WebrtcVideoLayout).
 */
public interface WebrtcPlayer {

    /** The view the player renders into and reports its playback and frame events to. */
    interface VideoViewport {
        void onPlaybackStarted();

        void onPlaybackStopped();

        /** The decoded frames changed size. */
        void onFrameSizeChanged(int width, int height);

        void onFirstFrameRendered();

        /** The rendering surface changed size. */
        void onSurfaceSizeChanged(int width, int height);
    }
}
