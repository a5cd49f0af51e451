package player

/**
 * Follows one archive stream: the player reports each archive fragment it starts (position,
 * duration and the speed the server actually plays), and this turns it into a [Record] for the
 * listener, together with the speed that was asked for when the stream was requested.
 */
class PlaybackController(
    private val requestedSpeed: Int,
    private val listener: PlaybackListener?,
) : MediaPlayer2.FragmentListener {

    fun interface PlaybackListener {
        fun onArchivePosition(position: Record)
    }

    /**
     * One archive fragment: its start [position] (ms since the epoch) and [duration] (ms), the
     * [speed] it plays at (null when the server did not say) and [maxSpeed], the speed requested.
     */
    data class Record(
        val position: Long,
        val duration: Long,
        val speed: Int?,
        val maxSpeed: Int,
    ) {
        val actualSpeed: Int? get() = speed
        val requestedSpeed: Int get() = maxSpeed
    }

    /** The last fragment reported, or null before the first one. */
    var lastRecord: Record? = null
        private set

    /** The player's own position (ms into the stream) when the last fragment started. */
    private var fragmentStartPosition = 0L

    override fun onFragmentChanged(player: MediaPlayer2, position: Long, duration: Long, speed: Float) {
        // A speed of 0 or less means the fragment carried none: the requested speed applies.
        val actual = if (speed > 0f) Math.round(speed) else requestedSpeed
        val record = Record(position, duration, actual, requestedSpeed)
        fragmentStartPosition = player.position
        lastRecord = record
        listener?.onArchivePosition(record)
    }

    /**
     * The archive time shown at [playerPosition] (ms into the stream): the fragment's start plus
     * the media played since it began, scaled by its speed; null before the first fragment.
     */
    fun findTime(playerPosition: Long): Long? {
        val record = lastRecord ?: return null
        val speed = record.speed ?: record.maxSpeed
        return record.position + (playerPosition - fragmentStartPosition).coerceAtLeast(0L) * speed
    }

    /**
     * Whether the stream stopped inside the last fragment: [time] lies before that fragment's end,
     * so part of it was never played.
     */
    fun isIncomplete(time: Long): Boolean {
        val record = lastRecord ?: return false
        return time >= record.position && time < record.position + record.duration
    }
}
