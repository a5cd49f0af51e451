package player;

/**
 * A video player bound to a VideoLayout: plays one source URL and reports buffering, position,
 * end, error and archive-fragment events to its listeners. The shape follows its implementation,
 * com.zentarix.sdk.player.vlc.VlcMediaPlayer.
 */
public interface MediaPlayer2 {

    /** Buffering progress in percent, 100 when playback runs. */
    interface PlayerEventListener {
        void onBuffering(MediaPlayer2 player, float percent);
    }

    /** Playback position as a fraction of the media, 0..1. */
    interface PositionListener {
        void onPositionChanged(MediaPlayer2 player, float position);
    }

    /** The media reached its end. */
    interface PlayerOptionListener {
        void onEnd(MediaPlayer2 player);
    }

    /** The player met an error. */
    interface StateListener {
        void onStateChanged(MediaPlayer2 player);
    }

    /** An archive fragment started: its position and duration in ms and its playback speed. */
    interface FragmentListener {
        void onFragmentChanged(MediaPlayer2 player, long position, long duration, float speed);
    }

    void setPlayerEventListener(PlayerEventListener listener);

    void setPositionListener(PositionListener listener);

    void setPlayerOptionListener(PlayerOptionListener listener);

    void setStateListener(StateListener listener);

    void setFragmentListener(FragmentListener listener);

    void setSource(String videoUrl);

    void play();

    void pause();

    void stop();

    void dispose();

    boolean isPlaying();

    int getVolume();

    /** 0..100. */
    void setVolume(int volume);

    /** Milliseconds played. */
    long getPosition();

    void setCrop(int left, int top, int right, int bottom);

    void setRotation(int angle);

    boolean takeSnapshot(String filePath, int width, int height);
}
