package appcontext

import android.content.Context

/** Holds the application context for code that has no Context of its own. */
class AppContextHolder(context: Context) {
    val context: Context = context.applicationContext ?: context
}
