package com.zentarix.client.utility

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Patterns
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import badge.BadgeManager
import com.google.android.material.color.MaterialColors
import com.zentarix.client.R

/**
 * The screen setup the activities share: status and navigation bar colours from the theme, the
 * layout's toolbar as the action bar, the orientation lock of phone screens and the standard
 * transition; plus a few text helpers of the old screens.
 */
class ActivityUtils {

    /** The same setup under the names the older Java screens call. */
    object ActivityHelper {
        @JvmStatic
        fun configureWindow(activity: Activity) = setupWindow(activity)

        @JvmStatic
        fun configureToolbar(activity: Activity) = setupToolbar(activity)

        @JvmStatic
        fun install(activity: Activity) = setupWindow(activity)

        @JvmStatic
        fun setup(activity: Activity) = setupToolbar(activity)
    }

    companion object {
        /** Whether the wizard offers connecting the camera by cable when Wi-Fi fails. */
        @JvmField
        var ethernetSupported: Boolean = true

        /** Status and navigation bars in the theme's dark primary colour, and the orientation lock. */
        @JvmStatic
        fun setupWindow(activity: Activity) {
            setStatusBar(activity)
            setNavigationBar(activity)
            applyScreenSettings(activity)
        }

        @JvmStatic
        fun setStatusBar(activity: Activity) {
            val window = activity.window ?: return
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = MaterialColors.getColor(activity, R.attr.colorPrimaryDark, window.statusBarColor)
        }

        @JvmStatic
        fun setNavigationBar(activity: Activity) {
            val window = activity.window ?: return
            window.navigationBarColor = MaterialColors.getColor(activity, R.attr.colorPrimaryDark, window.navigationBarColor)
        }

        /** Phones (portraitOnly) keep the portrait orientation; tablets turn freely. */
        @JvmStatic
        fun applyScreenSettings(activity: Activity) {
            if (activity.resources.getBoolean(R.bool.portraitOnly)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        /** The layout's toolbar (R.id.toolbar), if any, becomes the action bar. */
        @JvmStatic
        fun setupToolbar(activity: Activity) {
            val appCompat = activity as? AppCompatActivity ?: return
            val toolbar = activity.findViewById<Toolbar?>(R.id.toolbar) ?: return
            if (appCompat.supportActionBar == null) {
                appCompat.setSupportActionBar(toolbar)
            }
        }

        @JvmStatic
        fun setToolbarElevation(activity: Activity) {
            (activity as? AppCompatActivity)?.supportActionBar?.elevation =
                activity.resources.displayMetrics.density * TOOLBAR_ELEVATION_DP
        }

        @JvmStatic
        fun setActivityTransitionStandard(activity: Activity) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        }

        @JvmStatic
        fun applyWindowSettings(activity: Activity) = setupWindow(activity)

        @JvmStatic
        fun setupStatusBar(activity: Activity) = setStatusBar(activity)

        @JvmStatic
        fun applyTheme(activity: Activity) = setupWindow(activity)

        @JvmStatic
        fun applyStyle(activity: Activity) = setupWindow(activity)

        @JvmStatic
        fun applyLayout(activity: Activity) = setupToolbar(activity)

        /** The unread-events count on the launcher icon; 0 clears it. */
        @JvmStatic
        fun setNewEventsCount(context: Context, count: Int) = BadgeManager.applyCount(context, count)

        @JvmStatic
        fun isValidEmail(email: String?): Boolean =
            !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

        /** The items joined with the separator, a null item shown as [nullText]. */
        @JvmStatic
        fun join(items: Array<String?>, separator: String, nullText: String): String =
            items.joinToString(separator) { it ?: nullText }

        private const val TOOLBAR_ELEVATION_DP = 4f
    }
}
