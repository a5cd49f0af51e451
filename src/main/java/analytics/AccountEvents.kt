package analytics

import app.analytics.AnalyticsTracker

/** Logs an event about the account or the device it runs on (security, sign-in) under [category]. */
fun AnalyticsTracker.logAccountEvent(category: String, action: String) {
    logEvent(category, action)
}
