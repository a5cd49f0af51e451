/*
 * Converts a camera's weekly cloud-archive recording schedule into per-weekday lists of
 * ScheduleEntry spans in device-local time, and sends edited schedules back to the server. Reading
 * goes through toArchiveRecordingState. It parses each day's "HH:mm:ss" intervals into millisecond
 * spans on the epoch day, fills uncovered time with the schedule's default mode and joins
 * neighbours that share a mode. Every write path (adding one entry, copying a day, replacing days)
 * ends in setCameraRecordingScheduleInternal. That method re-reads the camera, swaps in the edited
 * days, formats all seven days back to interval strings, sends them, then publishes the changed
 * camera. Reading and writing both use the device's default time zone, so spans are only local
 * clock times, not instants.
 */
package com.zentarix.client.model.usecases

import app.archive.CameraRecordingSchedule
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CameraCloudArchiveModeOptions
import com.zentarix.sdk.network.data.v5.CameraServices
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import com.zentarix.sdk.network.data.v5.DaySchedule
import com.zentarix.sdk.network.data.v5.IntervalScheduleValueWrapper
import com.zentarix.sdk.network.data.v5.RecordingDayScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.RecordingScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingScheduleMode
import com.zentarix.sdk.network.data.v5.ScheduleDataType
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import schedule.RecordingType
import com.zentarix.client.common.model.ScheduleEntry
import com.zentarix.client.common.model.RecordingScheduleState as ScheduleState
import schedule.Weekday
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.api.UserRepository

/**
 * Gets camera state from CamerasProvider and the current user from UserRepository, both injected
 * lazily through Koin. The network SDK is looked up with get() only when a schedule is sent.
 */
internal class ArchiveScheduleInteractorImpl : CameraRecordingSchedule, KoinComponent {
    private val camerasProvider: CamerasProvider by inject()
    private val userRepository: UserRepository by inject()

    /**
     * This re-reads the default zone on each access, as does the start of day.
     */
    private val endOfDayInDeviceTimeZone: Long
        get() = dayInMillis - TimeZone.getDefault().getOffset(dayInMillis)

    /**
     * Local midnight of the epoch day, as epoch millis. At UTC+2 the offset is 7,200,000, so this
     * gives -7,200,000, the value a "HH:mm:ss" parse of 00:00:00 yields there. The end of day
     * gives 86,399,000 - 7,200,000 = 79,199,000, which is local 23:59:59.
     */
    private val startOfDayInDeviceTimeZone: Long
        get() {
            return 0L - TimeZone.getDefault().getOffset(0L)
        }

    /**
     * Pairs each weekday with its raw day list from Monday to Sunday. mapOf keeps that order, and
     * the downstream mapValues and getValue calls depend on all seven keys being present.
     */
    private fun RecordingSchedule.asScheduleMap(): Map<Weekday, List<DaySchedule>?> {
        return mapOf(
            Weekday.MON to mondaySchedule,
            Weekday.TUE to tuesdaySchedule,
            Weekday.WED to wednesdaySchedule,
            Weekday.THU to thursdaySchedule,
            Weekday.FRI to fridaySchedule,
            Weekday.SAT to saturdaySchedule,
            Weekday.SUN to sundaySchedule,
        )
    }

    // Cuts the range fromMillis..toMillis out of the entries, keeping the parts outside of it
    private fun createGapInSchedule(
        list: MutableList<ScheduleEntry>,
        fromMillis: Long,
        toMillis: Long,
    ) {
        val newRange = fromMillis..toMillis
        // Walks backwards so that removing or inserting at index i never moves entries still to be
        // visited. Example in seconds: entry 0..100 with gap 30..60 matches both tests, leaving
        // 0..29 at i and 61..100 at i+1. An entry inside the gap, such as 40..50, is dropped, and
        // one wholly outside it is left untouched.
        for (i in (list.lastIndex downTo 0)) {
            var currentIndex = i
            val entity = list[i]
            val entityRange = entity.fromMillis..entity.toMillisInclusive
            var foundInMiddle = false
            // The entry contains the gap's end or ends inside the gap, so only the part before
            // fromMillis is kept, if there is one.
            if (toMillis in entityRange || entity.toMillisInclusive in newRange) {
                list.removeAt(currentIndex)
                if (entity.fromMillis < fromMillis) {
                    list.add(currentIndex, entity.copy(toMillisInclusive = fromMillis - oneSecond))
                    foundInMiddle = true
                }
            }
            // The entry contains the gap's start or starts inside it. remove finds nothing if the
            // first test already took the entry out. The part after toMillis goes right after any
            // left part kept above.
            if (fromMillis in entityRange || entity.fromMillis in newRange) {
                list.remove(entity)
                if (entity.toMillisInclusive > toMillis) {
                    if (foundInMiddle) {
                        currentIndex++
                    }
                    list.add(currentIndex, entity.copy(fromMillis = toMillis + oneSecond))
                }
            }
        }
    }

    /**
     * Builds one entry from local 00:00:00 to 23:59:59 in the given mode. The same span as the
     * start- and end-of-day properties, but read from a single TimeZone instance.
     */
    private fun getDayScheduleForAllDay(mode: RecordingType): List<ScheduleEntry> {
        val curTimeZone = TimeZone.getDefault()
        return listOf(ScheduleEntry(
            0L - curTimeZone.getOffset(0L),
            dayInMillis - curTimeZone.getOffset(dayInMillis),
            mode
        )
        )
    }

    /**
     * Builds the modes the user can pick, in OFF, DETECTION, CONTINUOUS order. MANUAL_ONLY is
     * offered as OFF, and the list is empty when none of the three is available.
     */
    private fun getSupportedArchiveScheduleModes(cloudArchiveMode: CameraCloudArchiveModeOptions): List<RecordingType> {
        return mutableListOf<RecordingType>().apply {
            cloudArchiveMode.available.let { availableArchiveMode ->
                if (availableArchiveMode.contains(CloudArchiveMode.MANUAL_ONLY)) {
                    add(RecordingType.OFF)
                }
                if (availableArchiveMode.contains(CloudArchiveMode.DETECTION)) {
                    add(RecordingType.DETECTION)
                }
                if (availableArchiveMode.contains(CloudArchiveMode.CONTINUOUS)) {
                    add(RecordingType.CONTINUOUS)
                }
            }
        }
    }

    /**
     * Spans from the earlier start to the later end and keeps first's mode, so any time between
     * the two entries is covered too. Every caller passes two entries with the same mode.
     */
    private fun merge(first: ScheduleEntry, second: ScheduleEntry): ScheduleEntry {
        return first.copy(
            fromMillis = min(first.fromMillis, second.fromMillis),
            toMillisInclusive = max(first.toMillisInclusive, second.toMillisInclusive)
        )
    }

    /**
     * A schedule is offered only when the cloud archive is active (a null answer counts as
     * inactive) and its current mode is ON_SCHEDULE. The signed-in user must also own the camera
     * or hold the ADMIN permission. A camera without a recording schedule is Unavailable as well.
     */
    internal fun recordingScheduleState(
        camera: Camera,
    ): ScheduleState {
        return if (CameraServices.isCloudArchiveActive(camera) == true
            && camera.cloudArchiveMode.current == CloudArchiveMode.ON_SCHEDULE
            && ((camera.owner == userRepository.api5User?.id)
                    || camera.permissions.contains(CameraPermissionTypes.ADMIN.value))
        ) {
            camera.recordingSchedule?.let { cameraRecordingSchedule ->
                toArchiveRecordingState(
                    recordingSchedule = cameraRecordingSchedule,
                    cloudArchiveMode = camera.cloudArchiveMode
                )
            } ?: ScheduleState.Unavailable
        } else {
            ScheduleState.Unavailable
        }
    }

    private suspend fun setCameraRecordingScheduleInternal(
        cameraId: String,
        weekDaysAndNewSchedules: Map<Weekday, List<ScheduleEntry>?>,
    ) {
        // The camera is fetched twice. The stored schedule, and with it the timezone and default
        // mode copied unchanged into the request, comes from this copy, and this copy is the one
        // published afterwards. The cloud archive mode comes from the second fetch.
        val camera = getCamera(cameraId = cameraId)

        // Throws if the camera has no recording schedule. Callers are expected to act only on a
        // RecordingScheduleEntity state.
        val oldCameraRecordingSchedule = camera.recordingSchedule!!

        val currentCameraSchedule = getCamera(cameraId = cameraId).run {
            toArchiveRecordingState(
                recordingSchedule = oldCameraRecordingSchedule,
                cloudArchiveMode = cloudArchiveMode
            )
        }.schedule

        // Days without a new schedule keep their current one
        val recordingSchedule = currentCameraSchedule.mapValues { entry ->
            val schedule = entry.value
            val newSchedule = weekDaysAndNewSchedules[entry.key]
            val dayScheduleToUse = newSchedule ?: schedule
            // Replacement days are written as given, while kept days go through the read
            // conversion. So a TIMESTAMP schedule is saved as interval data, with each untouched
            // day as one all-day entry in the default mode.
            dayScheduleToUse.toRecordingScheduleInterval()
        }.let { newSchedule ->
            RecordingScheduleInterval(
                timezone = oldCameraRecordingSchedule.timezone,
                defaultMode = oldCameraRecordingSchedule.defaultMode,
                mondaySchedule = newSchedule.getValue(Weekday.MON),
                tuesdaySchedule = newSchedule.getValue(Weekday.TUE),
                wednesdaySchedule = newSchedule.getValue(Weekday.WED),
                thursdaySchedule = newSchedule.getValue(Weekday.THU),
                fridaySchedule = newSchedule.getValue(Weekday.FRI),
                saturdaySchedule = newSchedule.getValue(Weekday.SAT),
                sundaySchedule = newSchedule.getValue(Weekday.SUN)
            )
        }

        // If this request throws, the exception propagates and neither the publish nor the refresh
        // below runs.
        get<ZentarixNetworkSdk>().api5Service!!.configureCameraRecordingSchedule(
            cameraUid = cameraId,
            data = recordingSchedule
        ).executeAsync()

        // publishCamera gets the edited schedule straight away; refreshCamera follows for the same
        // id.
        camerasProvider.publishCamera(camera.copy(recordingSchedule = recordingSchedule))
        camerasProvider.refreshCamera(cameraId)
    }

    private fun toArchiveRecordingState(
        recordingSchedule: RecordingSchedule,
        cloudArchiveMode: CameraCloudArchiveModeOptions
    ): ScheduleState.RecordingScheduleEntity {
        // The format uses the device's default zone, so parsed times are local clock times on the
        // epoch day and line up with the start- and end-of-day properties.
        val timeZoneSimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // A missing dataType is inferred from the schedule's class: RecordingScheduleInterval
        // means INTERVAL, anything else means TIMESTAMP.
        val dataType = recordingSchedule.dataType
            ?: if (recordingSchedule is RecordingScheduleInterval) {
                ScheduleDataType.INTERVAL
            } else ScheduleDataType.TIMESTAMP
        // An absent default mode becomes OFF; the default mode fills all time not covered by an
        // interval.
        val defaultMode =
            recordingSchedule.defaultMode?.toRecordingScheduleModeEntity() ?: RecordingType.OFF

        return ScheduleState.RecordingScheduleEntity(
            recordingTypes = getSupportedArchiveScheduleModes(cloudArchiveMode),
            schedule = recordingSchedule.asScheduleMap()
                .mapValues { (_, daySchedulePerWeekDay) ->
                    if (dataType == ScheduleDataType.INTERVAL) {
                        // Generic element types are erased at runtime, so the list items are only
                        // checked when the parser reads startTime and endTime.
                        @Suppress("UNCHECKED_CAST")
                        (daySchedulePerWeekDay as List<RecordingDayScheduleInterval>?).toRecordingDayScheduleEntityList(
                            deviceTimeZoneDateFormat = timeZoneSimpleDateFormat,
                            defaultMode = defaultMode
                        )
                    } else {
                        // TIMESTAMP data is not read per day; each weekday shows one all-day entry
                        // in the default mode.
                        getDayScheduleForAllDay(defaultMode)
                    }
                }
        )
    }

    private fun List<RecordingDayScheduleInterval>?.toRecordingDayScheduleEntityList(
        deviceTimeZoneDateFormat: DateFormat,
        defaultMode: RecordingType
    ): List<ScheduleEntry> {
        // A day whose list is null or empty becomes one all-day entry in the default mode.
        return if (isNullOrEmpty()) {
            getDayScheduleForAllDay(defaultMode)
        } else {
            // Each interval becomes a span with an inclusive end. For example,
            // "08:00:00".."17:00:00" in UTC becomes 28,800,000..61,200,000.
            mapTo(mutableListOf()) {
                val from = deviceTimeZoneDateFormat.parse(it.startTime)!!.time
                val to = deviceTimeZoneDateFormat.parse(it.endTime)!!.time
                val recordingType = it.mode.toRecordingScheduleModeEntity()
                ScheduleEntry(from, to, recordingType)
            }.apply {
                if (size > 1) {
                   sortBy { it.fromMillis }
                }
                // Cover the whole day: the uncovered start and end get the default mode
                if (first().fromMillis != startOfDayInDeviceTimeZone) {
                    // Example in UTC with default OFF and one DETECTION entry 08:00:00–17:00:00. A
                    // leading OFF 00:00:00–07:59:59 is added here and a trailing OFF
                    // 17:00:01–23:59:59 below, three entries in all.
                    add(
                        0,
                        ScheduleEntry(
                            startOfDayInDeviceTimeZone,
                            first().fromMillis - oneSecond,
                            defaultMode,
                        )
                    )
                }
                if (last().toMillisInclusive != endOfDayInDeviceTimeZone) {
                    add(
                        ScheduleEntry(
                            last().toMillisInclusive + oneSecond,
                            endOfDayInDeviceTimeZone,
                            defaultMode,
                        )
                    )
                }
                // Fill the gaps between entries with the default mode
                for (i in lastIndex downTo 1) {
                    // The index range is fixed when the loop starts. An insert at i only shifts
                    // entries already visited, so the lower indices stay valid.
                    val currentEntry = this[i]
                    val prevEntry = this[i - 1]
                    // Two entries count as joined when the next starts one second after the
                    // previous end, or at that same instant. Otherwise a filler runs from one
                    // second after the previous end to one second before the next start. For
                    // example, 09:00:00–09:59:59 fills the gap between an entry ending 08:59:59
                    // and one starting 10:00:00.
                    if (prevEntry.toMillisInclusive != currentEntry.fromMillis - oneSecond
                        && prevEntry.toMillisInclusive != currentEntry.fromMillis
                    ) {
                        add(
                            i,
                            ScheduleEntry(
                                prevEntry.toMillisInclusive + oneSecond,
                                currentEntry.fromMillis - oneSecond,
                                defaultMode,
                            )
                        )
                    }
                }

                // Join neighbouring entries with the same mode
                for (i in lastIndex downTo 1) {
                    val currentEntry = this[i]
                    val prevEntry = this[i - 1]
                    // The two entries become one merged entry at i - 1, and the next pass compares
                    // that entry with the one before it. So a run such as OFF, OFF, OFF collapses
                    // into a single entry.
                    if (currentEntry.mode == prevEntry.mode) {
                        removeAt(i)
                        removeAt(i - 1)
                        add(i - 1, merge(currentEntry, prevEntry))
                    }
                }
            }
        }
    }

    /**
     * Writes each span's start and inclusive end as "HH:mm:ss" in the device zone, so a day ending
     * at 23:59:59 is stored as "23:59:59". The list order is kept as given.
     */
    private fun List<ScheduleEntry>.toRecordingScheduleInterval(): List<RecordingDayScheduleInterval> {
        val timeZoneSimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return mapTo(mutableListOf()) {
            RecordingDayScheduleInterval(
                startTime = timeZoneSimpleDateFormat.format(it.fromMillis),
                endTime = timeZoneSimpleDateFormat.format(it.toMillisInclusive),
                mode = IntervalScheduleValueWrapper(it.mode.toRecordingScheduleMode())
            )
        }
    }

    /**
     * OFF is always written as MANUAL_ONLY, and reading maps both back to OFF. So an interval
     * stored as OFF is written back as MANUAL_ONLY on the next save.
     */
    private fun RecordingType.toRecordingScheduleMode(): RecordingScheduleMode =
        when (this) {
            RecordingType.OFF -> RecordingScheduleMode.MANUAL_ONLY
            RecordingType.DETECTION -> RecordingScheduleMode.DETECTION
            RecordingType.CONTINUOUS -> RecordingScheduleMode.CONTINUOUS
        }

    private fun RecordingScheduleMode.toRecordingScheduleModeEntity(): RecordingType =
        when (this) {
            RecordingScheduleMode.OFF -> RecordingType.OFF
            RecordingScheduleMode.MANUAL_ONLY -> RecordingType.OFF
            RecordingScheduleMode.DETECTION -> RecordingType.DETECTION
            RecordingScheduleMode.CONTINUOUS -> RecordingType.CONTINUOUS
        }

    override suspend fun addToCameraRecordingSchedule(
        cameraId: String,
        weekDay: Weekday,
        newScheduleEntity: ScheduleEntry
    ) {
        val currentSchedule = getCamera(cameraId = cameraId).recordingSchedule!!
        // As in setCameraRecordingScheduleInternal, the schedule comes from the first fetch and
        // the cloud archive mode from the second.
        var newScheduleList = getCamera(cameraId = cameraId).run {
            toArchiveRecordingState(
                recordingSchedule = currentSchedule,
                cloudArchiveMode = cloudArchiveMode
            )
        }.schedule.getValue(weekDay).toMutableList()
        // Clears the new entry's span from the day, so no remaining entry overlaps it.
        createGapInSchedule(
            newScheduleList,
            newScheduleEntity.fromMillis,
            newScheduleEntity.toMillisInclusive
        )

        // Inserts after the last entry that ends before the new one ends, or at the front.
        // Example: the day is OFF 00:00:00–07:59:59, DETECTION 08:00:00–17:00:00, OFF
        // 17:00:01–23:59:59, and CONTINUOUS 10:00:00–12:00:00 is added. The gap leaves DETECTION
        // 08:00:00–09:59:59 and 12:00:01–17:00:00. The last earlier end is at index 1, so the new
        // entry goes in at index 2.
        val insertIndex = newScheduleList.indexOfLast {
            newScheduleEntity.toMillisInclusive > it.toMillisInclusive
        }.takeIf { it != -1 }?.plus(1) ?: 0

        newScheduleList.add(insertIndex, newScheduleEntity)
        // Both neighbours are taken before any merge, so both checks below compare against the
        // entries that touched the new one.
        val entityEnd = if (insertIndex != newScheduleList.lastIndex) newScheduleList[insertIndex + 1] else null
        val entityStart = if (insertIndex != 0) newScheduleList[insertIndex - 1] else null

        var mergedEntity = newScheduleEntity
        // remove drops the first equal element, and add without an index appends, so a merged
        // entry ends up at the end of the list. The day is sorted by start again when it is read
        // back.
        if (entityEnd != null && newScheduleEntity.mode == entityEnd.mode) {
            newScheduleList.remove(newScheduleEntity)
            newScheduleList.remove(entityEnd)
            mergedEntity = merge(newScheduleEntity, entityEnd)
            newScheduleList.add(mergedEntity)
        }
        // Compares with the new entry's mode, which the merge above keeps. So a new entry whose
        // mode matches both neighbours becomes one span covering all three.
        if (entityStart != null && newScheduleEntity.mode == entityStart.mode) {
            newScheduleList.remove(mergedEntity)
            newScheduleList.remove(entityStart)
            mergedEntity = merge(mergedEntity, entityStart)
            newScheduleList.add(mergedEntity)
        }
        // Only this weekday is replaced; the other days keep their current entries.
        setCameraRecordingSchedule(cameraId, weekDay, newScheduleList)
    }

    override suspend fun copySchedule(cameraId: String, from: Weekday, to: List<Weekday>) {
        val currentSchedule = getCamera(cameraId = cameraId).recordingSchedule!!

        val copyFromScheduleList = getCamera(cameraId = cameraId).run {
            toArchiveRecordingState(
                recordingSchedule = currentSchedule,
                cloudArchiveMode = cloudArchiveMode
            )
        }.schedule.getValue(from)
        // One request writes the source day's entries to every target day. A target equal to from
        // gets its own entries back, and days not listed keep theirs.
        setCameraRecordingScheduleInternal(cameraId, to.associateWith { copyFromScheduleList })
    }

    override fun getCameraArchiveModeAsStateFlow(cameraId: String): Flow<ScheduleState> {
        // Recomputes the state, including the owner and ADMIN check, for each non-null camera the
        // provider emits.
        return camerasProvider.getCameraFlow(cameraId = cameraId).filterNotNull().map { camera ->
            recordingScheduleState(camera)
        }
    }

    override suspend fun getCameraRecordingScheduleState(cameraId: String): ScheduleState {
        return recordingScheduleState(getCamera(cameraId = cameraId))
    }

    /**
     * Not an override; addToCameraRecordingSchedule uses it to replace a single day.
     */
    suspend fun setCameraRecordingSchedule(
        cameraId: String,
        weekDay: Weekday,
        newSchedule: List<ScheduleEntry>,
    ) {
        setCameraRecordingScheduleInternal(
            cameraId,
            mapOf(weekDay to newSchedule)
        )
    }

    override suspend fun setCameraRecordingSchedule(
        cameraId: String,
        schedule: Map<Weekday, List<ScheduleEntry>>
    ) {
        setCameraRecordingScheduleInternal(
            cameraId,
            schedule
        )
    }

    override suspend fun setCameraRecordingSchedule(
        cameraId: String,
        weekDays: List<Weekday>,
        newSchedule: List<ScheduleEntry>,
    ) {
        // The same list goes to every listed day. An empty weekDays list still sends a request,
        // with every day unchanged.
        weekDays.associateWith {
            newSchedule
        }.let { weekdaysAndDailySchedule ->
            setCameraRecordingSchedule(cameraId, weekdaysAndDailySchedule)
        }
    }

    private suspend fun getCamera(cameraId: String) = camerasProvider.getCamera(cameraId)
}

/**
 * One second, and the last second of a day in millis: schedule times are whole seconds
 * ("HH:mm:ss") and entries end one second before the next starts, so a day ends at 23:59:59.
 */
private val oneSecond: Long = java.util.concurrent.TimeUnit.SECONDS.toMillis(1)
/**
 * 86,400,000 - 1,000 = 86,399,000 ms, which is 23:59:59 on the epoch day in UTC. The end-of-day
 * property subtracts the zone offset from this value.
 */
private val dayInMillis: Long = java.util.concurrent.TimeUnit.DAYS.toMillis(1) - oneSecond
