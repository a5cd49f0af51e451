/*
 * Finds the SurfaceView or TextureView inside an inflated video layout, according to the chosen
 * surface type, and connects it to a libVLC video output. VlcVideoLayout calls bindVout to set the
 * view and then attachVout to attach the output to the layout. A SurfaceView attaches at once. A
 * TextureView whose surface is not yet available waits on a listener that attaches when the
 * surface appears. That listener holds only weak references, and each new listener or a call to
 * detach disables the previous one, so a late callback does nothing.
 */
package com.zentarix.sdk.player.vlc;

import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.videolan.libvlc.interfaces.IVLCVout;

class VideoSurfaceHolder {
    private TextureAvailableListener textureListener;
    private final VideoSurfaceType surfaceType;
    private SurfaceView surfaceView;
    private TextureView textureView;

    /**
     * Throws IllegalArgumentException if the layout lacks the view that matches the type; for any
     * other type value both views stay null.
     */
    VideoSurfaceHolder(View view, VideoSurfaceType surfaceType) {
        this.surfaceType = surfaceType;
        if (surfaceType == VideoSurfaceType.SURFACE) {
            surfaceView = view.findViewById(VideoViewIds.surface);
            if (surfaceView == null) {
                throw new IllegalArgumentException("unable to find SurfaceView in layout");
            }
        } else if (surfaceType == VideoSurfaceType.TEXTURE) {
            textureView = view.findViewById(VideoViewIds.texture);
            if (textureView == null) {
                throw new IllegalArgumentException("unable to find TextureView in layout");
            }
        }
    }

    /**
     * A SurfaceView, or a TextureView whose surface texture already exists, attaches straight
     * away; otherwise attaching is deferred until the texture becomes available.
     */
    void attachVout(IVLCVout vlcVout, VlcVideoLayout videoLayout) {
        if (surfaceView != null) {
            vlcVout.attachViews(videoLayout);
        } else if (textureView.isAvailable()) {
            vlcVout.attachViews(videoLayout);
        } else {
            // Disables the pending listener first, so its callback cannot attach an earlier output
            // after this one takes its place.
            if (textureListener != null) {
                textureListener.setEnabled(false);
            }
            textureListener = new TextureAvailableListener(vlcVout, videoLayout);
            textureView.setSurfaceTextureListener(textureListener);
        }
    }

    /**
     * Returns the view matching the type chosen at construction, and throws IllegalStateException
     * for any other type.
     */
    View getView() {
        if (surfaceType == VideoSurfaceType.SURFACE) {
            return surfaceView;
        } else if (surfaceType == VideoSurfaceType.TEXTURE) {
            return textureView;
        } else {
            throw new IllegalStateException("cannot find view for layoutType " + surfaceType);
        }
    }

    /**
     * VlcVideoLayout.attachVideo calls this before attachVout, so the output knows its view before
     * views are attached.
     */
    void bindVout(IVLCVout vlcVout) {
        if (surfaceType == VideoSurfaceType.SURFACE) {
            vlcVout.setVideoView(surfaceView);
        } else if (surfaceType == VideoSurfaceType.TEXTURE) {
            vlcVout.setVideoView(textureView);
        }
    }

    /**
     * Only disables a pending texture listener: it does not detach the output's views, and the
     * listener stays installed on the TextureView.
     */
    void detach() {
        if (textureListener != null) {
            textureListener.setEnabled(false);
        }
    }

    private static class TextureAvailableListener implements TextureView.SurfaceTextureListener {
        /**
         * Cleared through setEnabled(false) so that a replaced or detached listener ignores later
         * availability callbacks.
         */
        private final AtomicBoolean enabled = new AtomicBoolean(true);

        /**
         * Weak references keep a pending listener from holding the output or the layout reachable;
         * if either has been collected, the callback does nothing.
         */
        private final WeakReference<IVLCVout> voutRef;
        private final WeakReference<VlcVideoLayout> layoutRef;

        public TextureAvailableListener(IVLCVout vlcVout, VlcVideoLayout videoLayout) {
            voutRef = new WeakReference<>(vlcVout);
            layoutRef = new WeakReference<>(videoLayout);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (!enabled.get()) {
                return;
            }
            IVLCVout vlcVout = voutRef.get();
            VlcVideoLayout videoLayout = layoutRef.get();
            if (vlcVout != null && videoLayout != null) {
                vlcVout.attachViews(videoLayout);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        void setEnabled(boolean value) {
            enabled.set(value);
        }
    }
}
