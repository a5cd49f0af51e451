/*
 * Wraps a libVLC MediaPlayer behind the MediaPlayer2 interface, built by VlcPlayerManager on that
 * manager's shared LibVLC instance. setSource loads a new Media, installs the event listener and
 * starts playback. pause, play and stop do nothing until a source is loaded. After dispose,
 * control calls return early and getters return 0 or false. libVLC events are forwarded to
 * whichever listeners are set, and playback events acquire or release a partial wake lock.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import player.MediaPlayer2;

class VlcMediaPlayer implements MediaPlayer2 {

    /**
     * The underlying libVLC player, released once by dispose.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Null when the POWER_SERVICE lookup returns null.
     */
    private final PowerManager.WakeLock wakeLock;
    private final VlcPlayerManager playerManager;
    private final HardwareDecodingSetting configuration;

    /**
     * Cleared only by dispose; the event callback and the control methods check it first.
     */
    private boolean alive = true;
    /**
     * True from setSource until the next stop; canControl requires it.
     */
    private boolean loaded;

    /**
     * All five listener fields are written by the setters and read by the callback while holding
     * the eventListener monitor, so a setter running on another thread cannot interleave with a
     * dispatch.
     */
    private PlayerEventListener bufferingListener;
    private PositionListener positionListener;
    private PlayerOptionListener endListener;
    private StateListener stateListener;
    private FragmentListener fragmentListener;

    /**
     * Events that arrive after dispose are dropped by the alive check, and event types not listed
     * in the switch are ignored.
     */
    private final MediaPlayer.EventListener eventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            if (!alive) return;
            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    synchronized (eventListener) {
                        if (bufferingListener != null) {
                            bufferingListener.onBuffering(VlcMediaPlayer.this, event.getBuffering());
                        }
                    }
                    break;
                case MediaPlayer.Event.Playing:
                    // Held until playback pauses, stops, ends or the player is disposed.
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    break;
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // End of media releases the wake lock before endListener is notified.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    synchronized (eventListener) {
                        if (endListener != null) {
                            endListener.onEnd(VlcMediaPlayer.this);
                        }
                    }
                    break;
                // An error reaches only stateListener and carries no detail, so the listener has
                // to query the player for its state.
                case MediaPlayer.Event.EncounteredError:
                    synchronized (eventListener) {
                        if (stateListener != null) {
                            stateListener.onStateChanged(VlcMediaPlayer.this);
                        }
                    }
                    break;
                case MediaPlayer.Event.PositionChanged:
                    synchronized (eventListener) {
                        if (positionListener != null) {
                            positionListener.onPositionChanged(VlcMediaPlayer.this, event.getPositionChanged());
                        }
                    }
                    break;
                case MediaPlayer.Event.FragmentChanged:
                    synchronized (eventListener) {
                        if (fragmentListener != null) {
                            fragmentListener.onFragmentChanged(
                                VlcMediaPlayer.this,
                                event.getFragmentPosition(),
                                event.getFragmentDuration(),
                                event.getFragmentSpeed()
                            );
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The player is built on the manager's shared LibVLC instance. The wake lock is partial, so it
     * keeps the CPU running but not the screen. The event listener is installed in setSource, not
     * here.
     */
    VlcMediaPlayer(VlcPlayerManager playerManager, Context context, HardwareDecodingSetting configuration) {
        this.playerManager = playerManager;
        mediaPlayer = new MediaPlayer(playerManager.libVlc);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm != null ? pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zentarix:vlcVideoPlayer") : null;
        this.configuration = configuration;
    }

    @Override
    public void setPlayerEventListener(PlayerEventListener listener) {
        synchronized (eventListener) {
            this.bufferingListener = listener;
        }
    }

    @Override
    public void setPositionListener(PositionListener listener) {
        synchronized (eventListener) {
            this.positionListener = listener;
        }
    }

    @Override
    public void setPlayerOptionListener(PlayerOptionListener listener) {
        synchronized (eventListener) {
            this.endListener = listener;
        }
    }

    @Override
    public int getVolume() {
        if (alive) {
            return mediaPlayer.getVolume();
        } else {
            return 0;
        }
    }

    @Override
    public void dispose() {
        // A second call returns here, so the wake lock and the libVLC player are released only
        // once.
        if (!alive) return;
        alive = false;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        mediaPlayer.release();
    }

    @Override
    public void setCrop(int left, int top, int right, int bottom) {
        if (!alive) return;
        mediaPlayer.setCrop(left, top, right, bottom);
    }

    @Override
    public void setStateListener(StateListener listener) {
        synchronized (eventListener) {
            this.stateListener = listener;
        }
    }

    @Override
    public void setVolume(int volume) {
        if (!alive) return;
        // The inclusive range is 0 to 100: for example 101 or -1 throws IndexOutOfBoundsException,
        // while after dispose the method returns before this check.
        if (volume < 0 || volume > 100) throw new IndexOutOfBoundsException("Volume is not in 0..100% range");
        mediaPlayer.setVolume(volume);
    }

    @Override
    public long getPosition() {
        if (alive) {
            // libVLC reports the playback time in milliseconds.
            return mediaPlayer.getTime();
        } else {
            return 0L;
        }
    }

    @Override
    public boolean takeSnapshot(String filePath, int width, int height) {
        if (!alive) return false;
        return mediaPlayer.takeSnapshot(filePath, width, height);
    }

    @Override
    public void setFragmentListener(FragmentListener listener) {
        synchronized (eventListener) {
            this.fragmentListener = listener;
        }
    }

    /**
     * Stops the current media, which happens only if one is loaded, then builds the new Media on
     * the shared LibVLC instance. It applies the options and hands the Media to the player, marks
     * the player loaded and installs the listener. Finally it resets the volume to 100 and plays.
     */
    @Override
    public void setSource(String videoUrl) {
        if (!alive) return;
        Uri loc = Uri.parse(videoUrl);

        stop();
        final Media m = new Media(playerManager.libVlc, loc);
        // Hardware decoding follows the configuration passed at construction; the second argument
        // false means it is not forced.
        m.setHWDecoderEnabled(configuration.getUseHwDecoding(), false);
        // Options prefixed with a colon apply to this Media only.
        m.addOption(":clock-jitter=0");
        m.addOption(":clock-synchro=0");
        this.mediaPlayer.setMedia(m);
        // The local reference is released right after setMedia, leaving the player as the Media's
        // holder.
        m.release();
        // Must be set before the play() call below, which otherwise returns early through
        // canControl.
        loaded = true;
        // Set again on each load; it is always the same listener instance.
        this.mediaPlayer.setEventListener(eventListener);
        this.mediaPlayer.setVolume(100);
        play();
    }

    @Override
    public void pause() {
        if (!alive) return;
        if (!canControl()) {
            return;
        }
        mediaPlayer.pause();
    }

    @Override
    public void play() {
        if (!alive) return;
        if (!canControl()) {
            return;
        }
        mediaPlayer.play();
    }

    @Override
    public void stop() {
        if (!alive) return;
        if (!canControl()) {
            return;
        }
        // Cleared first, so play and pause stay no-ops until the next setSource.
        loaded = false;
        mediaPlayer.pause();
        mediaPlayer.stop();
    }

    /**
     * Lets VlcPlayerManager hand the raw libVLC player to VlcVideoLayout.setPlayer.
     */
    MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void setRotation(int angle) {
        if (alive) {
            mediaPlayer.setRotation(angle);
        }
    }

    @Override
    public boolean isPlaying() {
        return alive && mediaPlayer.isPlaying();
    }

    /**
     * True only while the player is not disposed and a source is loaded.
     */
    public boolean canControl() {
        return alive && loaded;
    }
}
