package com.zentarix.sdk.player.vlc;

/**
 * The kind of view the video is drawn into: a SurfaceView, or a TextureView (which older Android
 * versions need to animate and clip the video).
 */
public enum VideoSurfaceType {
    SURFACE,
    TEXTURE
}
