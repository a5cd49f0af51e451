/*
 * Fetches playback records for one camera over a millisecond range, first from a per-camera cache
 * of earlier requested ranges and otherwise from the network, caching each network response under
 * its exact range. Multi-day ranges are split into per-day calls awaited together, while a
 * single-day range uses one call.
 */
package com.zentarix.client.model.data

import bb.NetworkPlaybackRecord
import com.zentarix.client.ui.MultiCallAggregator
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import playback.PlaybackRecord
import model.ArchiveRecordsRequest
import model.ArchiveRecordsResponse
import model.ResponseSource
import app.api.ArchiveRecordsSource
import sa.isSameDayAs
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ArchiveRecordsRepositoryImpl : ArchiveRecordsSource, KoinComponent {

    /**
     * Per camera, maps each requested range to the records returned for it; stored ranges may
     * overlap.
     */
    private val requestsCache =
        ConcurrentHashMap<String, MutableMap<LongRange, List<PlaybackRecord>>>()

    private fun getArchiveRecordsFromCache(request: ArchiveRecordsRequest): List<PlaybackRecord>? {
        // With no entry for the camera there is nothing to search, so the caller goes to the
        // network.
        val perCameraCache = requestsCache[request.cameraId] ?: return null
        val requestRange: LongRange = request.range
        // a cached range matches when it holds both ends of the requested range
        val foundInCache = perCameraCache.keys.find { cacheElement ->
            requestRange.first in cacheElement &&
                requestRange.last in cacheElement
        }
        // Only the first matching range is used, and its records are trimmed to the requested
        // range.
        return foundInCache
            ?.let { perCameraCache[it] }
            ?.filter { it.date.time in requestRange }
    }

    private suspend fun getArchiveRecordsFromNetwork(
        request: ArchiveRecordsRequest
    ): List<NetworkPlaybackRecord> {
        val startDate = request.range.start
        val endDate = request.range.endInclusive

        val networkService: ZentarixNetworkSdk = get()
        val recordsService = networkService.api5Service!!
        // request archive records day by day
        val isSingleDay = startDate.isSameDayAs(endDate)
        if (!isSingleDay) {
            // get dates in range
            val dates = ((startDate..endDate) step TimeUnit.DAYS.toMillis(1)).toMutableList()
            // Adds the range end when the daily steps miss it, so the last partial day is also
            // covered.
            if (dates.last() != endDate) {
                dates.add(endDate)
            }

            // day-by-day split request
            val dateRanges = (dates.lastIndex downTo 1).map { (dates[it] - 1) to dates[it - 1] }
            val responseCalls = dateRanges.map { (start, end) ->
                recordsService.getArchiveRecords(request.cameraId, Date(end), Date(start))
            }
            // Null responses are dropped and null record lists count as empty, so those days
            // contribute no records.
            val responses = MultiCallAggregator.awaitAll(responseCalls).filterNotNull()
            return responses.flatMap { it.records ?: emptyList() }.map { NetworkPlaybackRecord(it) }
        } else {
            val recordsCall = recordsService.getArchiveRecords(
                request.cameraId,
                Date(request.range.start),
                Date(request.range.endInclusive)
            )
            val recordsResponse = recordsCall.executeAsync()!!
            val records = recordsResponse.records!!
            return records.map { NetworkPlaybackRecord(it) }
        }
    }

    private fun putToCache(request: ArchiveRecordsRequest, response: ArchiveRecordsResponse) {
        val perCameraCache = requestsCache.getOrPut(request.cameraId) { hashMapOf() }
        // Stored under the exact requested range, replacing any entry with an equal range.
        perCameraCache[request.range] = response
    }

    override suspend fun getArchiveRecords(request: ArchiveRecordsRequest): ArchiveRecordsResponse {
        val recordsFromCache = getArchiveRecordsFromCache(request)
        // Cache hits are returned without being stored again.
        if (recordsFromCache != null) {
            return createArchiveRecordsResponse(recordsFromCache, ResponseSource.CACHE)
        }

        val records = getArchiveRecordsFromNetwork(request)
        val response = createArchiveRecordsResponse(records, ResponseSource.NETWORK)
        putToCache(request, response)
        return response
    }

    private fun createArchiveRecordsResponse(
        records: List<PlaybackRecord>,
        source: ResponseSource
    ): ArchiveRecordsResponse {
        return ArchiveRecordsResponse(source, records)
    }
}
