// Stand-in for libVLC's video output interface (org.videolan.libvlc.interfaces.IVLCVout): it keeps
// the view it is given and, on attach, reports a fixed video layout, as the native output does when
// the first frame size is known. Nothing is drawn.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView view);

    void setVideoView(TextureView view);

    void attachViews(OnNewVideoLayoutListener listener);

    void detachViews();

    void setWindowSize(int width, int height);
}
