/*
 * Decides, for each calendar day, whether a camera's archive may be exported, based on the
 * camera's cloud and local archive flags. getArchiveCalendar first validates the range. It then
 * either answers all-false without a server call, turns the server's per-day counts into flags,
 * or, for a limited local-only archive, asks the records source whether playback is allowed inside
 * the local window. The camera provider and both sources are injected through Koin.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.hasLocalArchiveLimit
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v5.isLocalArchiveActive
import com.zentarix.sdk.network.data.v5.localArchiveDuration
import model.ArchiveRecordsRequest
import app.archive.ArchiveCalendarSource as ExportDatesAvailabilityInteractor
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.api.ArchiveCalendarSource
import app.api.ArchiveRecordsSource
import dates.DateFormats

class ExportDatesAvailabilityInteractorImpl : ExportDatesAvailabilityInteractor, KoinComponent {

    private val archiveCalendarRepository: ArchiveCalendarSource by inject()
    private val archiveRecordsRepository: ArchiveRecordsSource by inject()
    private val camerasProvider: CamerasProvider by inject()

    override suspend fun getArchiveCalendar(
        cameraId: String,
        startDate: Long,
        endDate: Long
    ): Map<Long, Boolean> {

        // Both checks throw IllegalStateException. Equal dates fail too, so a range must span some
        // time and end no later than now.
        check(endDate > startDate) { "startDate $startDate cannot be bigger then endDate $endDate" }
        check(System.currentTimeMillis() >= endDate) { "end date $endDate is in future" }

        val camera = camerasProvider.getCamera(cameraId)
        // Kept nullable: only an explicit false counts as disabled below, so a camera with no
        // local flag falls through to the server-backed paths.
        val localArchiveActive = camera.isLocalArchiveActive
        val cloudArchiveActive = camera.isCloudArchiveActive == true
        val noLocalArchiveLimit = camera.hasLocalArchiveLimit != true

        //local disabled, limits defined, cloud disabled = all by false
        if (!cloudArchiveActive && localArchiveActive == false && !noLocalArchiveLimit)
            // Keys are midnights from the start day to the end day in one-day steps; for example,
            // a range from day 1 10:00 to day 3 09:00 yields three false entries.
            return (DateFormats.startOfDay(startDate)..DateFormats.startOfDay(endDate) step TimeUnit.DAYS.toMillis(1))
                .map { it to false }
                .toMap()

        val availabilityCalendar = archiveCalendarRepository.getArchiveCalendar(
            cameraId,
            startDate,
            endDate
        )

        check(availabilityCalendar.isNotEmpty()) { "availabilityCalendar is empty, this should not happen" }

        //cloud enabled or local without limit defined = days with records are available
        if (cloudArchiveActive || noLocalArchiveLimit)
            // A day is available when the server reports a positive count for it.
            return availabilityCalendar.mapValues { it.value > 0 }


        //limits defined, cloud disabled = no days allowed except the local archive period, but need to ask server
        val currentTimeMillis = System.currentTimeMillis()
        // A missing duration gives zero, so the window starts now and only today can match
        // endDate.
        val localArchiveStartTime = camera.localArchiveDuration ?: 0
        val startTimeRememberedByTheDevice =
            currentTimeMillis - localArchiveStartTime

        //end date not on the day the local archive starts = still forbidden
        if (!DateFormats.isSameDay(startTimeRememberedByTheDevice, endDate)) {
            return availabilityCalendar.mapValues { false }
        }

        //need to ask archive records for the local archive period
        val archiveRecords = archiveRecordsRepository.getArchiveRecords(
            ArchiveRecordsRequest(
                cameraId,
                startTimeRememberedByTheDevice,
                currentTimeMillis
            )
        ).records
        val allowedPlayback = archiveRecords.any { it.isPlaybackAllowed }
        // Only the window's first day and today can be true, and only when some record in the
        // window allows playback; every other day the server returned stays false.
        return availabilityCalendar.mapValues {
            allowedPlayback && (DateFormats.isSameDay(
                startTimeRememberedByTheDevice,
                it.key
            ) || DateFormats.isSameDay(currentTimeMillis, it.key))
        }
    }
}
