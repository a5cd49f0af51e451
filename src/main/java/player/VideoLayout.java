package player;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * The view a MediaPlayer2 draws into: sizes its frame and surface to the video and reports when the
 * surface is ready and when its sizes change. The shape follows its implementation,
 * com.zentarix.sdk.player.vlc.VlcVideoLayout.
 */
public interface VideoLayout {

    interface VideoLayoutListener {
        void onSurfaceReady(VideoLayout videoLayout);
    }

    interface VideoLayoutSizeListener {
        void onSurfaceSizeChanged(VideoLayout videoLayout, int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight);
    }

    void setLayoutSizes(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight);

    void restartVideo();

    void setVideoSize(int width, int height);

    void attachVideo();

    void detachVideo();

    void updateLayout();

    Point getBounds();

    void reset();

    void setSkipAspectReset(boolean skip);

    boolean isVideoReady();

    float getNumDenRatio();

    View getSurfaceView();

    int getVideoBottomPadding();

    int getVideoHeight();

    int getVideoWidth();

    void resetBottomPadding();

    void setSurfaceLayoutChangedListener(VideoLayoutSizeListener listener);

    void setSurfaceReadyListener(VideoLayoutListener listener);

    /** Whether setLayoutSizes has given the frame and surface their sizes since the last reset. */
    boolean isSizesSet();

    /** Shows or hides the mark that the picture is cropped. */
    void setCropVisible(boolean visible);

    // The layout is a view: the player screen sizes and relays it out as one.
    ViewParent getParent();

    ViewGroup.LayoutParams getLayoutParams();

    void invalidate();

    boolean post(Runnable action);
}
