// Stand-in for libVLC's MediaPlayer (org.videolan.libvlc), a native renderer that is not served
// here. It decodes nothing: it keeps the media, volume, crop and rotation it is given, reports the
// state changes a real player would (opening, buffering, playing, paused, stopped, time) to its
// event listener on the main thread, and writes a plain grey frame for a snapshot. Its time runs
// while it plays; an archive stream (a URL with start_time, end_time and speed) reports the fragment
// it starts with (archive time, length and speed) when it starts playing it.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.FileOutputStream;
import java.io.IOException;

public class MediaPlayer {
    /** Width and height reported for every stream, since nothing is decoded. */
    public static final int FRAME_WIDTH = 1280;
    public static final int FRAME_HEIGHT = 720;

    public static class Event {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int PositionChanged = 268;
        public static final int FragmentChanged = 336;

        public final int type;
        private final float floatValue;
        private final long longValue;
        private final long duration;

        public Event(int type, float floatValue, long longValue, long duration) {
            this.type = type;
            this.floatValue = floatValue;
            this.longValue = longValue;
            this.duration = duration;
        }

        public float getBuffering() {
            return floatValue;
        }

        public float getPositionChanged() {
            return floatValue;
        }

        public long getFragmentPosition() {
            return longValue;
        }

        public long getFragmentDuration() {
            return duration;
        }

        public float getFragmentSpeed() {
            return floatValue;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private int volume = 100;
    private boolean playing;
    private boolean released;
    private long startedAt;
    private long playedBefore;
    private int rotation;
    private final int[] crop = new int[4];

    public MediaPlayer(LibVLC libVlc) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        playedBefore = 0;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void play() {
        if (released || media == null || playing) return;
        playing = true;
        startedAt = System.currentTimeMillis();
        post(new Event(Event.Opening, 0f, 0L, 0L));
        post(new Event(Event.Buffering, 100f, 0L, 0L));
        post(new Event(Event.Playing, 0f, 0L, 0L));
        Uri uri = media.getUri();
        String from = uri.isHierarchical() ? uri.getQueryParameter("start_time") : null;
        if (from != null && playedBefore == 0) {
            // an archive stream: its first fragment starts at start_time (seconds), played at speed
            String to = uri.getQueryParameter("end_time");
            String speed = uri.getQueryParameter("speed");
            long start = Long.parseLong(from) * 1000L;
            post(new Event(Event.FragmentChanged, speed != null ? Float.parseFloat(speed) : 1f, start,
                    to != null ? Long.parseLong(to) * 1000L - start : 0L));
        }
    }

    public void pause() {
        if (!playing) return;
        playedBefore = getTime();
        playing = false;
        post(new Event(Event.Paused, 0f, 0L, 0L));
    }

    public void stop() {
        boolean was = playing || playedBefore > 0;
        playing = false;
        playedBefore = 0;
        if (was) post(new Event(Event.Stopped, 0f, 0L, 0L));
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Milliseconds played since the media was set, counted by the clock. */
    public long getTime() {
        return playing ? playedBefore + System.currentTimeMillis() - startedAt : playedBefore;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public void setCrop(int left, int top, int right, int bottom) {
        crop[0] = left;
        crop[1] = top;
        crop[2] = right;
        crop[3] = bottom;
    }

    public void setRotation(int angle) {
        rotation = angle;
    }

    /** Writes a plain grey PNG of the asked size (the stream size when 0) to filePath. */
    public boolean takeSnapshot(String filePath, int width, int height) {
        if (released || media == null) return false;
        int w = width > 0 ? width : FRAME_WIDTH;
        int h = height > 0 ? height : FRAME_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public void release() {
        released = true;
        playing = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(Event event) {
        handler.post(() -> {
            EventListener l = listener;
            if (!released && l != null) l.onEvent(event);
        });
    }

    private final class Vout implements IVLCVout {
        private Object view;
        private OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView view) {
            this.view = view;
        }

        @Override
        public void setVideoView(TextureView view) {
            this.view = view;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            layoutListener = listener;
            handler.post(() -> {
                OnNewVideoLayoutListener l = layoutListener;
                if (l != null) l.onNewVideoLayout(this, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT, 1, 1);
            });
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
