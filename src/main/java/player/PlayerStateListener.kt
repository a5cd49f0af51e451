package player

/**
 * What the player screen tells its helpers (the touch handler, analytics): the state of the video
 * (started, paused, stopped), its size, taps on it, and the crop a zoom asks for.
 */
interface PlayerStateListener {
    fun onVideoStarted()

    fun onVideoPaused()

    fun onVideoStopped()

    /** A single tap on the video. */
    fun onVideoClick()

    /** Pixels to cut from each side of the video frame; all 0 for the whole frame. */
    fun onCropChanged(left: Int, top: Int, right: Int, bottom: Int)

    /** True once the video is playing with a known size. */
    fun isVideoReady(): Boolean

    /** The sample aspect ratio of the video (1 for square pixels). */
    fun getNumDenRatio(): Float

    /** Coded rows below the visible picture. */
    fun getVideoBottomPadding(): Int

    fun getVideoWidth(): Int

    fun getVideoHeight(): Int
}
