/*
 * Serves the timeline's cloud needs through the ProfileRepository interface. Connection state is
 * read from ConnectivityReceiver. Archive records come through a RecordsRequest that sends nothing
 * until enqueue is called. Records built locally come from create.
 */
package events

import archive.RecordsRequest
import archive.RecordsRequest.RecordsCallback
import archive.RecordsRequest.RequestError
import bb.NetworkPlaybackRecord
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import network.state.ConnectivityReceiver
import playback.PlaybackRecord
import playback.ProfileRepository
import java.util.Date

/** The timeline's gateway to the cloud: archive records through the SDK, network state. */
class ActivityEventTracker(private val sdk: ZentarixNetworkSdk, override val logger: Logger) : ProfileRepository {

    override fun isConnected(): Boolean = ConnectivityReceiver.isConnected

    override fun requestRecords(cameraId: String, start: Date, end: Date): RecordsRequest<List<PlaybackRecord>> =
        object : RecordsRequest<List<PlaybackRecord>> {
            private var call: NetworkCall<ArchiveRecordsList>? = null

            override fun enqueue(callback: RecordsCallback<List<PlaybackRecord>>) {
                // With no API service, the callback fails at once with code 0 and no network call
                // is made, so a later cancel has nothing to cancel.
                val api = sdk.api5Service
                    ?: return callback.onFailure(this, RequestError(0, "Not signed in", null))
                val request = this
                // The call is kept so that cancel can reach it. A second enqueue on the same
                // request overwrites it, so cancel then stops only the newest call.
                call = api.getArchiveRecords(cameraId, start, end).also {
                    it.enqueue(object : CallStatusListener<ArchiveRecordsList> {
                        override fun onChanged(call: NetworkCall<ArchiveRecordsList>?, status: CallStatus, data: ArchiveRecordsList?, error: NetworkError?) {
                            when (status) {
                                // Null data or a null record list gives an empty list rather than
                                // a failure. Each record is wrapped one to one, so 3 records in
                                // give 3 PlaybackRecords out.
                                CallStatus.SUCCEEDED -> callback.onSuccess(request, data?.records.orEmpty().map { r -> NetworkPlaybackRecord(r) })
                                // Every failure is reported with code 0. The message is the
                                // error's text, or null when no error object came.
                                CallStatus.FAILED -> callback.onFailure(request, RequestError(0, error?.toString(), null))
                                else -> Unit
                            }
                        }
                    })
                }
            }

            override fun cancel() {
                call?.cancel()
            }
        }

    /**
     * Builds a record from the given values alone. Whether it can be played back is fixed by
     * playbackAllowed at creation.
     */
    override fun create(date: Date, duration: Long, type: Int, playbackAllowed: Boolean): PlaybackRecord =
        object : PlaybackRecord {
            override val date: Date = date
            override val duration: Long = duration
            override val type: Int = type
            override fun hasRecording(): Boolean = playbackAllowed
        }
}
