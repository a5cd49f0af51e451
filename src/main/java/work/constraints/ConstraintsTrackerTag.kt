package work.constraints

import androidx.work.Logger

/**
 * Logging tag for constraint tracking, built with the prefix from WorkManager's Logger.
 */
val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
