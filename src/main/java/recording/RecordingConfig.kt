package recording

import androidx.core.os.bundleOf
import events.AnalyticsEvent

/**
 * The analytics event of opening the cloud-recording tariff page, by where it was opened from:
 * an event's recording proposal, the archive's proposal, or managing the recording.
 */
sealed class RecordingConfig(source: String) :
    AnalyticsEvent("cloud_recording_configure", bundleOf("source" to source)) {

    object Events : RecordingConfig("events")

    object Archive : RecordingConfig("archive")

    object Manage : RecordingConfig("manage")
}
