package sdk.player.core.surface;

import android.graphics.Point;
import android.view.View;

/**
 * The surface a player renders into, as the player screen drives it: it keeps the video size,
 * reports when the surface is ready and when its layout changes, and is reset or released with the
 * player. Implemented by com.zentarix.sdk.player.webrtc.WebrtcVideoLayout.
 */
public interface SurfaceCallbacks {

    /** Told once the surface shows its first frame. */
    interface VideoRendererListener {
        void onSurfaceReady(SurfaceCallbacks surface);
    }

    /** Told when the surface's layout size or the video size changes. */
    interface VideoRendererCallback {
        void onSurfaceLayoutChanged(SurfaceCallbacks surface, int layoutWidth, int layoutHeight,
                                    int videoWidth, int videoHeight);
    }

    void release();

    void onSurfaceLayout(int width, int height, int videoWidth, int videoHeight);

    void reset();

    void setVideoSize(int width, int height);

    /** Whether both sides of the video size are known (positive). */
    boolean hasVideoSize();

    void invalidateSurface();

    /** The view's size, not the video's. */
    Point getBounds();

    View getSurfaceView();

    int getVideoHeight();

    int getVideoWidth();

    void setSurfaceLayoutChangedListener(VideoRendererCallback listener);

    void setSurfaceReadyListener(VideoRendererListener listener);
}
