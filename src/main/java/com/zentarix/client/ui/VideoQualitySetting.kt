package com.zentarix.client.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zentarix.client.R
import com.zentarix.client.widget.SettingsItem

/**
 * The video quality row of the settings: it shows the saved quality, opens
 * VideoQualityAppSettingsController to change it (under requestCode) and saves the value that
 * screen returns in "VALUE_KEY". The activity hands its onActivityResult for requestCode to
 * onQualityResult.
 */
class VideoQualitySetting(
    private val activity: Activity,
    private val item: SettingsItem,
    private val requestCode: Int,
) {
    init {
        item.setOnClickListener {
            val intent = Intent(activity, VideoQualityAppSettingsController::class.java)
            intent.putExtra(VALUE_KEY, getSavedQuality(activity))
            activity.startActivityForResult(intent, requestCode)
        }
        refresh()
    }

    /** Shows the saved quality as the row's text. */
    fun refresh() {
        item.setSubText(getQualityTitle(activity, getSavedQuality(activity)))
    }

    /** Saves the returned quality; a cancelled screen changes nothing. */
    fun onQualityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(VALUE_KEY)) {
            saveQuality(data.getIntExtra(VALUE_KEY, DEFAULT_QUALITY), activity)
            refresh()
        }
    }

    companion object {
        private const val VALUE_KEY = "VALUE_KEY"
        private const val PREFS = "video_quality"
        private const val KEY_QUALITY = "mode"

        /** Automatic quality, the last of the quality_levels. */
        const val DEFAULT_QUALITY = 3

        private val TITLES = intArrayOf(
            R.string.quality_low,
            R.string.quality_medium,
            R.string.quality_high,
            R.string.quality_auto,
        )

        @JvmStatic
        fun getSavedQuality(context: Context): Int =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_QUALITY, DEFAULT_QUALITY)

        @JvmStatic
        fun saveQuality(quality: Int, context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_QUALITY, quality).apply()
        }

        /** The title of a quality mode; an unknown mode shows as automatic. */
        @JvmStatic
        fun getQualityTitle(context: Context, quality: Int): String =
            context.getString(TITLES.getOrElse(quality) { R.string.quality_auto })

        /** The analytics name of a quality mode. */
        @JvmStatic
        fun getModeName(quality: Int): String = VideoQualityNames.qualityModeName(quality)
    }
}
