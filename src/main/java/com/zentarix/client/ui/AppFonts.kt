package com.zentarix.client.ui

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.annotation.IdRes

/**
 * The typefaces of the older screens: the regular face for text and the medium face for buttons
 * and emphasis. Both are the system sans-serif faces.
 */
object AppFonts {
    private val regular: Typeface by lazy { Typeface.create("sans-serif", Typeface.NORMAL) }
    private val medium: Typeface by lazy { Typeface.create("sans-serif-medium", Typeface.NORMAL) }

    @JvmStatic
    fun get(context: Context): Typeface = regular

    @JvmStatic
    fun getTypeface(context: Context): Typeface = regular

    @JvmStatic
    fun getRegular(context: Context): Typeface = regular

    @JvmStatic
    fun getMedium(context: Context): Typeface = medium

    @JvmStatic
    fun getButtonTypeface(context: Context): Typeface = medium

    /** Sets the regular face on the TextView with the given id; a missing view is skipped. */
    @JvmStatic
    fun applyFont(activity: Activity, @IdRes viewId: Int) {
        activity.findViewById<TextView>(viewId)?.typeface = regular
    }
}
