package analytics

import app.analytics.AnalyticsTracker

/** Logs an event about the account or the device it runs on (security, sign-in) under [category]. */
fun AnalyticsTracker.logAccountEvent(category: String, action: String) {
    logEvent(category, action)
}

/** Logs a category/action/label event (the label says what changed). */
fun AnalyticsTracker.logBundleEvent(category: String, action: String, label: String) {
    logEvent(category, action, label)
}
