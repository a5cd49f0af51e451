package badge

import android.content.Context
import android.content.Intent

/**
 * The unread-events count on the launcher icon. Launchers that show counts listen for the
 * BADGE_COUNT_UPDATE broadcast with the package and launcher activity; a count of 0 clears it.
 */
object BadgeManager {
    private const val ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"

    @Volatile
    var count: Int = 0
        private set

    @JvmStatic
    fun applyCount(context: Context, count: Int) {
        this.count = count
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        context.sendBroadcast(Intent(ACTION_BADGE_COUNT_UPDATE).apply {
            putExtra("badge_count", count)
            putExtra("badge_count_package_name", context.packageName)
            putExtra("badge_count_class_name", launcher?.className)
        })
    }

    @JvmStatic
    fun removeCount(context: Context) = applyCount(context, 0)
}
