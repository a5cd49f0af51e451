/*
 * Base type for a dismissable notice. Subclasses supply its text, optional action label, color and
 * icon, and may override the action and link handling. By default the action just dismisses, and a
 * link opens in an external viewer. A Context is attached with setContext, as withContext does
 * around a block, and removed with resetContext. Reading context while none is attached throws
 * IllegalStateException.
 */
package com.zentarix.feature.banner.data

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zentarix.feature.banner.ui.Dismissable

abstract class Banner {
    abstract val id: String
    abstract val message: String
    abstract val actionLabel: String?
    abstract val color: BannerColor
    abstract val iconType: BannerIconType?

    open suspend fun performAction(controller: Dismissable) = controller.dismiss()

    open suspend fun handleLink(controller: Dismissable, link: String) {
        openLink(link)
    }

    abstract fun onDismissed()

    private var _context: Context? = null
    protected val context: Context get() = checkNotNull(_context) { "Context was not specified" }

    /**
     * A link without a scheme gets https as its scheme; a link with any existing scheme is kept as
     * it is.
     */
    private fun parseLink(link: String): Uri {
        val linkUri = Uri.parse(link)
        var fullUri = linkUri
        val scheme = linkUri.scheme
        if (scheme == null || scheme.isEmpty()) {
            fullUri = linkUri.buildUpon().scheme(DEFAULT_SCHEME).build()
        }
        return fullUri
    }

    /**
     * Returns false when no activity can handle the link, instead of throwing. It still throws if
     * no context is attached.
     */
    protected fun openLink(link: String): Boolean {
        val uri = parseLink(link)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return try {
            context.startActivity(intent)
            true
        } catch (ex: ActivityNotFoundException) {
            false
        }
    }

    internal fun setContext(context: Context) {
        _context = context
    }

    internal fun resetContext() {
        _context = null
    }

    companion object {
        private const val DEFAULT_SCHEME = "https"
    }
}
