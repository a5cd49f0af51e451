// Stand-in for the WebRTC video renderer view (org.webrtc, a native renderer; not served): a plain
// SurfaceView that draws nothing, so the project's WebRTC video layout can be built and laid out.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
