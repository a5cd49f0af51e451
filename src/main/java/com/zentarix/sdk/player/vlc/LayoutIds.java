/*
 * Holds the layout resource ids inflated for surface-based or texture-based video output.
 */
package com.zentarix.sdk.player.vlc;

import com.zentarix.client.R;

public final class LayoutIds {
    public static int surface = R.layout.ivi_vlcvideolayout_surface;
    public static int texture = R.layout.ivi_vlcvideolayout_texture;
}
