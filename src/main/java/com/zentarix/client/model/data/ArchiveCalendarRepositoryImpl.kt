package com.zentarix.client.model.data

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import app.api.ArchiveCalendarSource
import sa.startOfDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ArchiveCalendarRepositoryImpl : ArchiveCalendarSource, KoinComponent {

    /**
     * Per camera, the start-of-day millis of each day mapped to that day's archive coverage value.
     */
    private val cache = ConcurrentHashMap<String, MutableMap<Long, Int>>()

    override suspend fun getArchiveCalendar(
        cameraId: String,
        startDate: Long,
        endDate: Long
    ): Map<Long, Int> {
        val byCameraCache = cache.getOrPut(cameraId) { hashMapOf() }
        val saveKeys = byCameraCache.keys

        val start = startDate.startOfDate()
        val end = endDate.startOfDate()
        val range = start..end

        // One key per day in millis steps. For example, dates on days 1 to 3 give three day-start
        // keys.
        val allDates = range step TimeUnit.DAYS.toMillis(1)
        val (cached, other) = allDates.partition { it in saveKeys }
        val notCached = other.toList()

        if (notCached.isEmpty()) {
            val savedCalendar = cached.map { it to byCameraCache.getValue(it) }
            return savedCalendar.toMap()
        }

        val networkService: ZentarixNetworkSdk = get()
        val calendarCall = networkService.api5Service!!.getArchiveCalendarForDateRange(
            cameraId,
            Date(notCached.first()),
            Date(notCached.last() + TimeUnit.HOURS.toMillis(24))
        )
        val calendarResponse = calendarCall.executeAsync()!!
        val calendar = calendarResponse.calendar

        val mappedCalendar = calendar.map { (date, coverage) -> date.time to coverage }.toMap()
        val savedCalendar = cached.map { it to byCameraCache.getValue(it) }
        // Days missing from the response are stored as 0, so they are not requested again.
        val result = savedCalendar + notCached.map { it to (mappedCalendar[it] ?: 0) }

        val resultMap: Map<Long, Int> = result.toMap()
        byCameraCache.putAll(resultMap)
        return resultMap
    }
}
