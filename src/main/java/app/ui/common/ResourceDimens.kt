/*
 * Reads dimension resources from the given context; getDimension returns the value converted to
 * pixels for the current display metrics.
 */
package app.ui.common

import android.content.Context
import androidx.annotation.DimenRes

/**
 * Wrapper that simplifies resource value loading.
 */
internal class ResourceDimens(applicationContext: Context) {

    private val context: Context = applicationContext

    fun getDimension(@DimenRes dimenRes: Int): Float {
        return context.resources.getDimension(dimenRes)
    }
}
