package playback

import java.util.Date

/**
 * One archive record of a camera as the timeline draws it: when it starts, how long it lasts,
 * whether video was recorded in it and its kind (0 for a plain recording; other values are event
 * kinds the colour rules map).
 */
interface PlaybackRecord {
    val date: Date
    val duration: Long
    val type: Int

    fun hasRecording(): Boolean?

    /** The start of the record; the same as [date]. */
    val startDate: Date
        get() = date

    /** Whether the record can be played: it has a recording. */
    val isPlaybackAllowed: Boolean
        get() = hasRecording() == true
}
