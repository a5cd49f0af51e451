package com.zentarix.sdk.network.data.v5

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * The recording schedule of a camera: a time zone, the mode outside the intervals and, per
 * weekday, the intervals with their mode. JSON: {"timezone", "default_mode", "data_type":
 * "interval"|"timestamp", "monday": [{"start_time": "08:00:00", "end_time": "17:59:59",
 * "mode": {"value": "detection"}}], "tuesday": [...], ... "sunday": [...]}.
 */
abstract class RecordingSchedule {
    abstract val timezone: String?
    abstract val defaultMode: RecordingScheduleMode?
    abstract val dataType: ScheduleDataType?
    abstract val mondaySchedule: List<DaySchedule>?
    abstract val tuesdaySchedule: List<DaySchedule>?
    abstract val wednesdaySchedule: List<DaySchedule>?
    abstract val thursdaySchedule: List<DaySchedule>?
    abstract val fridaySchedule: List<DaySchedule>?
    abstract val saturdaySchedule: List<DaySchedule>?
    abstract val sundaySchedule: List<DaySchedule>?

    /** Reads any schedule as a [RecordingScheduleInterval] (the only kind the app writes). */
    internal class Deserializer : JsonDeserializer<RecordingSchedule> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RecordingSchedule =
            context.deserialize(json, RecordingScheduleInterval::class.java)
    }
}

/** One entry of a weekday's schedule. */
interface DaySchedule

/** A schedule of time intervals ("HH:mm:ss" in the schedule's time zone). */
data class RecordingScheduleInterval(
    @SerializedName("timezone") override val timezone: String?,
    @SerializedName("default_mode") override val defaultMode: RecordingScheduleMode?,
    @SerializedName("monday") override val mondaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("tuesday") override val tuesdaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("wednesday") override val wednesdaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("thursday") override val thursdaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("friday") override val fridaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("saturday") override val saturdaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("sunday") override val sundaySchedule: List<RecordingDayScheduleInterval>?,
    @SerializedName("data_type") override val dataType: ScheduleDataType? = ScheduleDataType.INTERVAL,
) : RecordingSchedule()

/** An interval of a day and what is recorded in it. */
class RecordingDayScheduleInterval(
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    mode: IntervalScheduleValueWrapper,
) : DaySchedule {
    @SerializedName("mode")
    private val modeValue: IntervalScheduleValueWrapper = mode

    val mode: RecordingScheduleMode get() = modeValue.value

    override fun equals(other: Any?): Boolean = other is RecordingDayScheduleInterval &&
        other.startTime == startTime && other.endTime == endTime && other.mode == mode

    override fun hashCode(): Int = (startTime.hashCode() * 31 + endTime.hashCode()) * 31 + mode.hashCode()
}

/** The mode of an interval as the API sends it: {"value": "detection"}. */
data class IntervalScheduleValueWrapper(
    @SerializedName("value") val value: RecordingScheduleMode,
)

enum class RecordingScheduleMode {
    @SerializedName("off") OFF,
    @SerializedName("manual_only") MANUAL_ONLY,
    @SerializedName("detection") DETECTION,
    @SerializedName("continuous") CONTINUOUS,
}

enum class ScheduleDataType {
    @SerializedName("interval") INTERVAL,
    @SerializedName("timestamp") TIMESTAMP,
}
