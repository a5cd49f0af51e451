/*
 * Reads string resources from the given context. getText, getString and loadString return the same
 * plain string, and getFormattedText and formatString return the same formatted one.
 */
package app.ui.common

import android.content.Context
import androidx.annotation.StringRes

/**
 * Wrapper that simplifies resource value loading.
 */
internal class ResourceStringProvider(applicationContext: Context) {

    private val context: Context = applicationContext

    /**
     * The arguments are applied as format arguments to the resource string.
     */
    fun getFormattedText(@StringRes stringResId: Int, vararg formatArgs: Any?): String {
        return context.resources.getString(stringResId, *formatArgs)
    }

    fun getText(@StringRes stringResId: Int): String {
        return loadString(stringResId)
    }

    fun getString(@StringRes stringResId: Int): String {
        return context.resources.getString(stringResId)
    }

    fun formatString(@StringRes stringResId: Int, vararg formatArgs: Any?): String {
        return context.resources.getString(stringResId, *formatArgs)
    }

    fun loadString(@StringRes stringResId: Int): String {
        return context.resources.getString(stringResId)
    }
}
