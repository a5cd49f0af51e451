package events

import android.os.Bundle

/** An analytics event: its name and parameters, as AnalyticsTracker.logEvent sends them. */
open class AnalyticsEvent(val name: String, val params: Bundle? = null)
