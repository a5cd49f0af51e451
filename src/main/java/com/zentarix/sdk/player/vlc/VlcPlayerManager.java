/*
 * Owns the single LibVLC instance shared by every player it creates, and records which context
 * class currently owns playback. It is built with the caller's options or, when those are null,
 * with defaultOptions. Each created VlcMediaPlayer uses the current hardware decoding setting, and
 * its libVLC player is wired into the given VlcVideoLayout. Ownership is compared by the context's
 * class, not the instance, so two contexts of one class count as the same owner. claim, isOwnedBy
 * and release all lock currentOwner.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.videolan.libvlc.LibVLC;

import player.MediaPlayer2;

public class VlcPlayerManager {

    /**
     * Hardware decoding stays off until setConfiguration replaces this.
     */
    private static final HardwareDecodingSetting defaultConfiguration = new HardwareDecodingSetting(/*hwDecodingEnabled*/ false);

    /**
     * Package-visible so VlcMediaPlayer can build players and Media on it.
     */
    final LibVLC libVlc;

    /**
     * Null until the first player or claim, and again after a successful release.
     */
    private final AtomicReference<Class> currentOwner = new AtomicReference<>();

    private HardwareDecodingSetting configuration = defaultConfiguration;

    VlcPlayerManager(Context context, List<String> defaultOptions) {
        // A non-null list is used as given, even when empty; only null falls back to the defaults.
        List<String> options = defaultOptions != null ? defaultOptions : defaultOptions(context);
        final ArrayList<String> args = new ArrayList<>(options);
        libVlc = new LibVLC(context, args);
    }

    public static List<String> defaultOptions(Context context) {
        final List<String> options = new ArrayList<>();

        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching

        options.add("--access=https");
        options.add("--no-stats"); // no stats

        options.add("--demux=ffmpeg"); // demuxer
        options.add("--ffmpeg-probesize=1000"); // decrease time when guessing input

        options.add("--rtsp-tcp"); // Force rtsp over tcp

        options.add("--no-spu"); // Disable subtitle decoding

        options.add("--vout=android-display");

        // Verbose libVLC logging is added only when the app is debuggable.
        final boolean verbose = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (verbose) {
            options.add("-vvv");
        }
        return options;
    }

    /**
     * Sets the owner unconditionally, so the given context takes ownership from any earlier one.
     * The video layout receives the new player before it is returned.
     */
    public MediaPlayer2 createPlayerWithConfiguration(final Context context, final VlcVideoLayout videoOutput, final HardwareDecodingSetting configuration) {
        Objects.requireNonNull(configuration, "configuration must not be null");
        synchronized (currentOwner) {
            currentOwner.set(context.getClass());
            VlcMediaPlayer player = new VlcMediaPlayer(this, context, configuration);
            videoOutput.setPlayer(player.getMediaPlayer());
            return player;
        }
    }

    public boolean isOwnedBy(Context owner) {
        synchronized (currentOwner) {
            return currentOwner.get() == owner.getClass();
        }
    }

    public void claim(Context owner) {
        synchronized (currentOwner) {
            currentOwner.set(owner.getClass());
        }
    }

    /**
     * Clears the owner and returns true only if the context's class matches; otherwise it leaves
     * the owner unchanged and returns false. The nested isOwnedBy lock works because Java monitors
     * are reentrant.
     */
    public boolean release(Context context) {
        synchronized (currentOwner) {
            boolean isOwner = isOwnedBy(context);
            if (isOwner) {
                currentOwner.set(null);
            }
            return isOwner;
        }
    }

    /**
     * Affects only players made later through createPlayer; existing players keep the
     * configuration they were built with.
     */
    public void setConfiguration(HardwareDecodingSetting configuration) {
        Objects.requireNonNull(configuration, "configuration must not be null");
        this.configuration = configuration;
    }

    public MediaPlayer2 createPlayer(final Context context, final VlcVideoLayout videoOutput) {
        return createPlayerWithConfiguration(context, videoOutput, this.configuration);
    }
}
