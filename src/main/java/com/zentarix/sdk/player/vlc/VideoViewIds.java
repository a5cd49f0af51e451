/*
 * Holds the view ids that VlcVideoLayout and VideoSurfaceHolder look up inside the inflated video
 * layout.
 */
package com.zentarix.sdk.player.vlc;

import com.zentarix.client.R;

public final class VideoViewIds {
    public static int container = R.id.video_container;
    public static int frame = R.id.video_frame;
    public static int surface = R.id.video_surface;
    public static int texture = R.id.video_texture;
}
