package playback

import archive.RecordsRequest
import logging.Logger
import java.util.Date

/**
 * What the timeline needs from the app: the archive records of a camera for a time range, a way
 * to make a record (for clipping records to a day and for the cache), whether the network is up,
 * and a logger.
 */
interface ProfileRepository {
    val logger: Logger

    fun isConnected(): Boolean

    /** The records of [cameraId] (the "server:camera" form of app.camera.CameraId) from [start] to [end]. */
    fun requestRecords(cameraId: String, start: Date, end: Date): RecordsRequest<List<PlaybackRecord>>

    fun create(date: Date, duration: Long, type: Int, playbackAllowed: Boolean): PlaybackRecord
}
