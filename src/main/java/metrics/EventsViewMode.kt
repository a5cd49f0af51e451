package metrics

import androidx.core.os.bundleOf
import events.AnalyticsEvent

/**
 * The analytics event of the events list's look when it opens or is toggled: cards, or the list
 * with event clips on or off, or the shared clips (the older all-events screen).
 */
sealed class EventsViewMode(mode: String) :
    AnalyticsEvent("events_view_mode", bundleOf("mode" to mode)) {

    object Card : EventsViewMode("card")

    object ClipsOn : EventsViewMode("clips_on")

    object ClipsOff : EventsViewMode("clips_off")

    object Shared : EventsViewMode("shared")
}
