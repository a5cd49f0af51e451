package model

import playback.PlaybackRecord

/** The archive records of [cameraId] ("server:camera") in [range] (epoch millis, both ends in). */
data class ArchiveRecordsRequest(val cameraId: String, val range: LongRange) {
    constructor(cameraId: String, startMillis: Long, endMillis: Long) : this(cameraId, startMillis..endMillis)
}

/** Where a reply of the archive records came from. */
enum class ResponseSource {
    CACHE,
    NETWORK,
}

/** The records of a request and where they came from; it is the list of records itself. */
class ArchiveRecordsResponse(
    val source: ResponseSource,
    val records: List<PlaybackRecord>,
) : List<PlaybackRecord> by records
